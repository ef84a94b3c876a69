/*
 * Typed read and write helpers over one private SharedPreferences file, opened lazily under
 * ADS_MODULE_PREFERENCES_KEY. Each put launches a coroutine on Dispatchers.IO in a new scope and
 * returns its Job, and the edit is committed with apply, so the disk write happens in the
 * background. Reads come in two forms: suspend getters that read on the caller's own dispatcher,
 * and Jvm getters that block the caller with runBlocking so code outside coroutines can use them.
 * A read made right after a put may still see the old value unless the put's Job was joined first.
 */
package com.dorrerex.ads.extensions

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class Preferences(private val context: Context) {

    /**
     * The file is opened on first access, so constructing Preferences does no I/O, and later calls
     * reuse the same instance.
     */
    internal val mSharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(ADS_MODULE_PREFERENCES_KEY, Context.MODE_PRIVATE)
    }

    /**
     * The scope has no parent, so the Job is not tied to the caller's lifecycle; join it to be
     * sure the in-memory value is updated.
     */
    fun putInt(key: String, value: Int): Job = CoroutineScope(Dispatchers.IO).launch {

        val editor = mSharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * Marked suspend but never suspends; the read runs on the caller's dispatcher, and
     * defValueIfNull is returned when the key is absent.
     */
    suspend fun getInt(key: String, defValueIfNull: Int = DEFAULT_INT_VALUE): Int {
        return mSharedPreferences.getInt(key, defValueIfNull)
    }

    fun putString(key: String, value: String): Job = CoroutineScope(Dispatchers.IO).launch {

        val editor = mSharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * The nullable return type matches SharedPreferences.getString; an absent key yields
     * defValueIfNull.
     */
    suspend fun getString(
        key: String,
        defValueIfNull: String = DEFAULT_STRING_VALUE
        ): String? {

        return mSharedPreferences.getString(key, defValueIfNull)
    }

    fun putBoolean(key: String, value: Boolean): Job = CoroutineScope(Dispatchers.IO).launch {

        val editor = mSharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    suspend fun getBoolean(key: String, defValueIfNull: Boolean = false): Boolean {

        return mSharedPreferences.getBoolean(key, defValueIfNull)
    }

    fun putLong(key: String, value: Long): Job = CoroutineScope(Dispatchers.IO).launch {

        val editor = mSharedPreferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    suspend fun getLong(key: String, defValueIfNull: Long = DEFAULT_LONG_VALUE): Long {

        return mSharedPreferences.getLong(key, defValueIfNull)
    }

    fun putFloat(key: String, value: Float): Job = CoroutineScope(Dispatchers.IO).launch {

        val editor = mSharedPreferences.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    suspend fun getFloat(key: String, defValueIfNull: Float = DEFAULT_FLOAT_VALUE): Float {

        return mSharedPreferences.getFloat(key, defValueIfNull)
    }

    /**
     * runBlocking returns only after its block has run, so the initial 0 is always replaced before
     * the return.
     */
    fun getIntJvm(key: String, defValueIfNull: Int = DEFAULT_INT_VALUE): Int {
        var value = 0

        runBlocking {
            value = mSharedPreferences.getInt(key, defValueIfNull)
        }

        return value
    }

    fun getStringJvm(key: String, defValueIfNull: String = DEFAULT_STRING_VALUE): String? {
        var value: String? = null

        // Unlike the other Jvm getters, this read runs on Dispatchers.Default while the calling
        // thread waits.
        runBlocking(Dispatchers.Default) {
            value = mSharedPreferences.getString(key, defValueIfNull)
        }

        return value
    }

    fun getBooleanJvm(key: String, defValueIfNull: Boolean = false): Boolean {
        var value = false

        runBlocking {
            value = mSharedPreferences.getBoolean(key, defValueIfNull)
        }

        return value
    }

    fun getLongJvm(key: String, defValueIfNull: Long = DEFAULT_LONG_VALUE): Long {
        var value: Long = 0

        runBlocking {
            value = mSharedPreferences.getLong(key, defValueIfNull)
        }

        return value
    }

    fun getFloatJvm(key: String, defValueIfNull: Float = DEFAULT_FLOAT_VALUE): Float {
        var value: Float = 0f

        runBlocking {
            value = mSharedPreferences.getFloat(key, defValueIfNull)
        }

        return value
    }

    companion object {
        /**
         * Public, so other code can open the same preferences file by this name.
         */
        const val ADS_MODULE_PREFERENCES_KEY = "adsModule"
        private const val DEFAULT_INT_VALUE = 0
        private const val DEFAULT_STRING_VALUE = ""
        private const val DEFAULT_LONG_VALUE: Long = 0
        private const val DEFAULT_FLOAT_VALUE: Float = 0.0f
    }
}
