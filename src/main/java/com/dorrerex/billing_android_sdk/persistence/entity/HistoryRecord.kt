package com.dorrerex.billing_android_sdk.persistence.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows in billing_history_record; an id of 0 gets a new generated id.
 */
@Entity(tableName = "billing_history_record")
data class HistoryRecord (
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo val purchaseToken: String,
    @ColumnInfo val productId: String,
    @ColumnInfo val purchaseTime: Long?,
    @ColumnInfo val historyObject: String?
)
