/*
 * Room database over the purchase, history and setting tables, handing out one shared instance per
 * process from which callers take the three DAOs.
 */
package com.dorrerex.billing_android_sdk.persistence

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.dorrerex.billing_android_sdk.persistence.dao.HistoryRecordDao
import com.dorrerex.billing_android_sdk.persistence.dao.PurchaseRecordDao
import com.dorrerex.billing_android_sdk.persistence.dao.SettingDao
import com.dorrerex.billing_android_sdk.persistence.entity.HistoryRecord
import com.dorrerex.billing_android_sdk.persistence.entity.PurchaseRecord
import com.dorrerex.billing_android_sdk.persistence.entity.Setting

@Database(
    entities = [PurchaseRecord::class, HistoryRecord::class, Setting::class],
    version = 1,
    exportSchema = false
)

abstract class BillingDatabase : RoomDatabase() {
    abstract fun purchaseRecordDao(): PurchaseRecordDao
    abstract fun historyRecordDao(): HistoryRecordDao

    abstract fun settingDao(): SettingDao

    companion object {
        @Volatile
        private var INSTANCE: BillingDatabase? = null
        @JvmStatic
        fun getDatabase(context: Context): BillingDatabase {
            // Double-checked locking: once the database is built, callers skip the lock, and the
            // second check inside it stops two racing threads from building two databases.
            return INSTANCE ?: synchronized(this) {
                // Uses the application context so the singleton keeps no shorter-lived context; a
                // version change without a migration drops and rebuilds the tables, losing stored
                // data.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    BillingDatabase::class.java,
                    "salemBilling.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
