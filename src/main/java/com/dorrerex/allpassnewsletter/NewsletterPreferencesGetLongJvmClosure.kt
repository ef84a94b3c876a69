/*
 * Coroutine body that reads one long from the newsletter shared preferences, or defValueIfNull
 * when the key is absent, and puts it into the AtomicReference held by the caller.
 */
package com.dorrerex.allpassnewsletter

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class NewsletterPreferencesGetLongJvmClosure(
    private val returnLongValue: AtomicReference<Long?>,
    private val preferences: NewsletterPreferences,
    private val key: String,
    private val defValueIfNull: Long
) : suspend (CoroutineScope) -> Unit {

    // Reads the stored long into the reference shared with the caller
    override suspend fun invoke(scope: CoroutineScope) {
        returnLongValue.set(preferences.mSharedPreferences.getLong(key, defValueIfNull))
    }
}
