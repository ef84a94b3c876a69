/*
 * Room entity for the settings table, keyed by a unique name with an optional value.
 */
package com.dorrerex.billing_android_sdk.persistence.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class Setting (
    @PrimaryKey(autoGenerate = false) val name: String,
    @ColumnInfo var value: String?
)
