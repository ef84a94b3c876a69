package com.dorrerex.billing_android_sdk.persistence.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows in purchases; id is caller-assigned, and the nullable flags mean a state that has not been
 * recorded.
 */
@Entity(tableName = "purchases")
data class PurchaseRecord (
    @PrimaryKey(autoGenerate = false) val id: Int,
    @ColumnInfo val purchaseToken: String,
    @ColumnInfo val productId: String,
    @ColumnInfo val acknowledged: Boolean?,
    @ColumnInfo val consumed: Boolean?,
    @ColumnInfo val active: Boolean?,
    @ColumnInfo val purchaseTime: Long?,
    @ColumnInfo val purchaseObject: String?
)
