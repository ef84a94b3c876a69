/* Stand-in for Play Billing's ktx extensions (billing-ktx): queryProductDetails and its result. */
package com.android.billingclient.api

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(productDetailsResult(), productDetails(params))
