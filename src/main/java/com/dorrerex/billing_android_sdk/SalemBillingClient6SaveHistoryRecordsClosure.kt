/*
 * Implemented as a suspend function object: invoking it walks the given Play purchase history
 * records, checks each purchase token against the client's history DAO, and writes a new row only
 * when the lookup finds nothing.
 */
package com.dorrerex.billing_android_sdk

import com.android.billingclient.api.PurchaseHistoryRecord
import com.dorrerex.billing_android_sdk.persistence.entity.HistoryRecord
import com.dorrerex.billing_android_sdk.utils.Converter
import kotlinx.coroutines.CoroutineScope

// Saves every purchase history record whose purchase token is not stored yet.
internal class SalemBillingClient6SaveHistoryRecordsClosure(
    private val historyRecords: List<PurchaseHistoryRecord>?,
    private val client: SalemBillingClient6
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null or empty list returns at once without touching the DAO.
        if (!historyRecords.isNullOrEmpty()) {
            for (history in historyRecords) {
                // One DAO lookup runs per record, keyed on its purchase token.
                val existingHistoryRecord: HistoryRecord? =
                    client.historyRecordDao.getHistoryByPurchaseToken(history.purchaseToken)
                val converter = Converter<PurchaseHistoryRecord>()
                if (existingHistoryRecord == null) {
                    // The stored row keeps only the first product id of the record, plus the full
                    // record serialized to JSON.
                    val record = HistoryRecord(
                        0,
                        history.purchaseToken,
                        history.products[0],
                        history.purchaseTime,
                        converter.toJson(history)
                    )
                    client.historyRecordDao.save(record)
                }
            }
        }
    }
}
