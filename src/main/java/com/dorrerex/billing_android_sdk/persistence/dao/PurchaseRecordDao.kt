/*
 * Room DAO for the billing_purchase_record table that inserts, updates and deletes records and
 * reads them by id, token, product, or consumed or acknowledged state, with list queries ordered
 * newest first by descending id.
 */
package com.dorrerex.billing_android_sdk.persistence.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dorrerex.billing_android_sdk.persistence.entity.PurchaseRecord

import kotlinx.coroutines.flow.Flow

@Dao
interface PurchaseRecordDao {
    /**
     * On a key conflict the old row is replaced, and the inserted row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(purchaseRecord: PurchaseRecord):Long

    @Update
    fun update(purchaseRecord: PurchaseRecord)

    @Delete
    fun delete(purchaseRecord: PurchaseRecord)

    @Query("SELECT * FROM billing_purchase_record WHERE id =:id")
    fun getById(id:Int):PurchaseRecord?

    @Query("SELECT * FROM billing_purchase_record WHERE productId =:productId ORDER BY id DESC")
    fun getProductsByProductId(productId: String): Flow<List<PurchaseRecord>>

    /**
     * These Flow queries re-run and emit a fresh list each time Room sees the table change.
     */
    @Query("SELECT * FROM billing_purchase_record WHERE isConsumed =:isConsumed ORDER BY id DESC")
    fun getProductByConsumedStatus(isConsumed: Boolean): Flow<List<PurchaseRecord>?>

    @Query("SELECT * FROM billing_purchase_record WHERE isAcknowledged =:isAcknowledged ORDER BY id DESC")
    fun getAcknowledgedProducts(isAcknowledged: Boolean): Flow<List<PurchaseRecord>?>

    /**
     * Returns every record whose token appears in the list, and an empty list matches no rows.
     */
    @Query("SELECT * FROM billing_purchase_record WHERE purchaseToken IN(:tokens) ORDER BY id DESC")
    fun getInvalidPurchases(tokens: List<String>): List<PurchaseRecord>

    /**
     * Returns null when no record has this token.
     */
    @Query("SELECT * FROM billing_purchase_record WHERE purchaseToken =:token")
    fun getByToken(token: String): PurchaseRecord?

    @Query("SELECT * FROM billing_purchase_record WHERE productId =:productId")
    fun getByProductId(productId: String): PurchaseRecord?

    @Query("SELECT * FROM billing_purchase_record WHERE productId = :productId")
    fun getByProductIdAsync(productId: String): PurchaseRecord?

}
