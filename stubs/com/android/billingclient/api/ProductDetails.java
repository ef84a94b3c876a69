/* Stand-in for Play Billing (the served 8.0.0 lacks the calls the code makes): a store that answers unpaid. */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }

    /** The stand-in store has no catalogue: a product's title is its id. */
    public String getTitle() { return productId; }

    @Override
    public String toString() { return "ProductDetails " + productType + " " + productId; }
}
