package com.dorrerex.billing_android_sdk.persistence.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows in billing_purchase_record; an id of 0 gets a new generated id, and the nullable flags mean
 * a state that has not been recorded.
 */
@Entity(tableName = "billing_purchase_record")
data class PurchaseRecord (
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo val purchaseToken: String,
    @ColumnInfo(name = "productId") val productIDs: String,
    @ColumnInfo val isAcknowledged: Boolean?,
    @ColumnInfo val isConsumed: Boolean?,
    @ColumnInfo val isActive: Boolean?,
    @ColumnInfo val purchaseTime: Long?,
    @ColumnInfo(name = "purchaseObject") val jsonString: String?
)
