/*
 * Room DAO for the billing_history_record table, offering single-row writes, lookups by id or
 * purchase token, and a Flow of one product's history, newest first, that re-emits when the table
 * changes.
 */
package com.dorrerex.billing_android_sdk.persistence.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dorrerex.billing_android_sdk.persistence.entity.HistoryRecord

import kotlinx.coroutines.flow.Flow

@Dao
interface HistoryRecordDao {
    /**
     * REPLACE deletes any row with the same key before inserting, and the returned Long is the new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(historyRecord: HistoryRecord):Long

    /**
     * Update and delete match rows on the primary key, so a record with no stored row changes
     * nothing.
     */
    @Update
    fun update(historyRecord: HistoryRecord)

    @Delete
    fun delete(historyRecord: HistoryRecord)

    @Query("SELECT * FROM billing_history_record WHERE id =:id")
    fun getById(id:Int): HistoryRecord?

    @Query("SELECT * FROM billing_history_record WHERE productId =:productId ORDER BY id DESC")
    fun getHistoryByProductId(productId: String): Flow<List<HistoryRecord>?>

    @Query("SELECT * FROM billing_history_record WHERE purchaseToken =:token")
    fun getHistoryByPurchaseToken(token: String): HistoryRecord?

    @Query("SELECT * FROM billing_history_record WHERE purchaseToken = :token")
    fun getHistoryByPurchaseTokenAsync(token: String): HistoryRecord?
}
