package com.dorrerex.allpassnewsletter

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class NewsletterPreferences(private val context: Context) {

    internal val mSharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(
            SHARED_PREF_KEY,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Put an int value in shared preferences.
     *
     * @param key   The name of the preference to save.
     * @param value The value in integer for the value of the preference.
     */
    fun putInt(key: String, value: Int): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val editor = mSharedPreferences.edit()
            editor.putInt(key, value)
            editor.apply()
        }
    }

    /**
     * Retrieve an int value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default int value to be returned if the key path doesn't exist.
     * @return the int value from shared preferences
     */
    suspend fun getInt(key: String, defValueIfNull: Int = DEFAULT_INT_VALUE): Int {
        return mSharedPreferences.getInt(key, defValueIfNull)
    }

    /**
     * Put an string value in shared preferences.
     *
     * @param key   The name of the preference to save.
     * @param value The value in string for the value of the preference.
     */
    fun putString(key: String, value: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val editor = mSharedPreferences.edit()
            editor.putString(key, value)
            editor.apply()
        }
    }

    /**
     * Retrieve an string value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default string value to be returned if the key path doesn't exist.
     * @return the string value from shared preferences
     */
    suspend fun getString(key: String, defValueIfNull: String = DEFAULT_STRING_VALUE): String? {
        return mSharedPreferences.getString(key, defValueIfNull)
    }

    /**
     * Put an boolean value in shared preferences.
     *
     * @param key   The name of the preference to save.
     * @param value The value in boolean for the value of the preference.
     */
    fun putBoolean(key: String, value: Boolean): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val editor = mSharedPreferences.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

    }


    /**
     * Retrieve an boolean value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default boolean value to be returned if the key path doesn't exist.
     * @return the boolean value from shared preferences
     */
    suspend fun getBoolean(key: String, defValueIfNull: Boolean = false): Boolean {
        return mSharedPreferences.getBoolean(key, defValueIfNull)
    }

    /**
     * Put an long value in shared preferences.
     *
     * @param key   The name of the preference to save.
     * @param value The value in long for the value of the preference.
     */
    fun putLong(key: String, value: Long): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val editor = mSharedPreferences.edit()
            editor.putLong(key, value)
            editor.apply()
        }
    }

    /**
     * Retrieve an long value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default long value to be returned if the key path doesn't exist.
     * @return the long value from shared preferences
     */
    suspend fun getLong(key: String, defValueIfNull: Long = DEFAULT_LONG_VALUE): Long {
        return mSharedPreferences.getLong(key, defValueIfNull)
    }

    /**
     * Put an float value in shared preferences.
     *
     * @param key   The name of the preference to save.
     * @param value The value in float for the value of the preference.
     */
    fun putFloat(key: String, value: Float): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val editor = mSharedPreferences.edit()
            editor.putFloat(key, value)
            editor.apply()
        }
    }

    /**
     * Retrieve an float value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default float value to be returned if the key path doesn't exist.
     * @return the float value from shared preferences
     */
    suspend fun getFloat(key: String, defValueIfNull: Float = DEFAULT_FLOAT_VALUE): Float {
        return mSharedPreferences.getFloat(key, defValueIfNull)
    }

    /**
     * Retrieve an int value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default int value to be returned if the key path doesn't exist.
     * @return the int value from shared preferences
     */
    @Throws(InterruptedException::class)
    fun getIntJvm(key: String, defValueIfNull: Int = DEFAULT_INT_VALUE): Int {
        var result = 0
        runBlocking {
            result = mSharedPreferences.getInt(key, defValueIfNull)
        }
        return result
    }

    /**
     * Retrieve an string value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default string value to be returned if the key path doesn't exist.
     * @return the String value from shared preferences
     */
    @Throws(InterruptedException::class)
    fun getStringJvm(key: String, defValueIfNull: String = DEFAULT_STRING_VALUE): String? {
        var result: String?= null
        runBlocking(Dispatchers.Default) {
            result = mSharedPreferences.getString(key, defValueIfNull)
        }
        return result
    }


    /**
     * Retrieve an boolean value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default boolean value to be returned if the key path doesn't exist.
     * @return the boolean value from shared preferences
     */
    @Throws(InterruptedException::class)
    fun getBooleanJvm(key: String, defValueIfNull: Boolean = false): Boolean {
        var result = false
        runBlocking {
            result = mSharedPreferences.getBoolean(key, defValueIfNull)
        }
        return result
    }

    /**
     * Retrieve an long value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default long value to be returned if the key path doesn't exist.
     * @return the long value from shared preferences
     */
    @Throws(InterruptedException::class)
    fun getLongJvm(key: String, defValueIfNull: Long = DEFAULT_LONG_VALUE): Long {
        var result = 0L
        runBlocking {
            result = mSharedPreferences.getLong(key, defValueIfNull)
        }
        return result
    }


    /**
     * Retrieve an float value from the preferences.
     *
     * @param key            The name of the preference to retrieve.(The key)
     * @param defValueIfNull Default float value to be returned if the key path doesn't exist.
     * @return the float value from shared preferences
     */
    @Throws(InterruptedException::class)
    fun getFloatJvm(key: String, defValueIfNull: Float = DEFAULT_FLOAT_VALUE): Float {
        var result = 0f
        runBlocking {
            result = mSharedPreferences.getFloat(key, defValueIfNull)
        }
        return result
    }

    fun ifKeyExist(key: String) = mSharedPreferences.contains(key)

    companion object {
        private const val SHARED_PREF_KEY = "newsletter.shared.pref.key"
        private const val DEFAULT_STRING_VALUE = ""
        private const val DEFAULT_INT_VALUE = 0
        private const val DEFAULT_LONG_VALUE = 0L
        private const val DEFAULT_FLOAT_VALUE = 0f
    }

}
