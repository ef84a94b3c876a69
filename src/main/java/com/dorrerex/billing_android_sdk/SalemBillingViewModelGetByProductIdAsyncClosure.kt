/*
 * Reads one purchase record by product id through the view model's purchase DAO and hands it back
 * via a shared AtomicReference that the caller reads after this coroutine finishes.
 */
package com.dorrerex.billing_android_sdk

import com.dorrerex.billing_android_sdk.persistence.entity.PurchaseRecord
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the purchase record for [productId] and stores it in [result].
 */
internal class SalemBillingViewModelGetByProductIdAsyncClosure(
    private val result: AtomicReference<PurchaseRecord?>,
    private val viewModel: SalemBillingViewModel,
    private val productId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null result means no row matched the product id.
        result.set(viewModel.purchaseRecordDao.getByProductIdAsync(productId))
    }
}
