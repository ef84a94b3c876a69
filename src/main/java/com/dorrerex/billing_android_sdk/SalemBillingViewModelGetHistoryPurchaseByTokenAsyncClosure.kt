package com.dorrerex.billing_android_sdk

import com.dorrerex.billing_android_sdk.persistence.entity.HistoryRecord
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the history record for the purchase [token] and stores it in [result].
 */
internal class SalemBillingViewModelGetHistoryPurchaseByTokenAsyncClosure(
    private val result: AtomicReference<HistoryRecord?>,
    private val viewModel: SalemBillingViewModel,
    private val token: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        result.set(viewModel.historyRecordDao.getHistoryByPurchaseTokenAsync(token))
    }
}
