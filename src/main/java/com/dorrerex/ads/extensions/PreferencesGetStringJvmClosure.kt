package com.dorrerex.ads.extensions

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

// Reads a string preference and hands the result back through the shared reference.
internal class PreferencesGetStringJvmClosure(
    private val returnStringValue: AtomicReference<String?>,
    private val preferences: Preferences,
    private val key: String,
    private val defValueIfNull: String?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        returnStringValue.set(
            preferences.mSharedPreferences.getString(key, defValueIfNull)
        )
    }
}
