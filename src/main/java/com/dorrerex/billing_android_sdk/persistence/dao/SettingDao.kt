/*
 * Room DAO for the settings table that reads a setting by name and writes it by insert-or-replace,
 * update or delete; each Async variant carries the same annotation as its plain twin.
 */
package com.dorrerex.billing_android_sdk.persistence.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dorrerex.billing_android_sdk.persistence.entity.Setting

@Dao
interface SettingDao {
    /**
     * Insert replaces a row whose key clashes; save returns the row id, while saveAsync returns
     * nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(setting: Setting):Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveAsync(setting: Setting)

    @Update
    fun update(setting: Setting)

    @Update
    fun updateAsync(setting: Setting)

    @Delete
    fun delete(setting: Setting)

    @Delete
    fun deleteAsync(setting: Setting)

    @Query("SELECT * FROM settings WHERE name =:name")
    fun getSettingByName(name: String):Setting?

    @Query("SELECT * FROM settings WHERE name = :name")
    fun getSettingByNameAsync(name: String):Setting?


}
