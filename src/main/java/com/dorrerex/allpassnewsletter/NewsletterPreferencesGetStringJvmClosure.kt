/*
 * A suspend function object that reads the string stored under key from the given preferences'
 * mSharedPreferences, using defValueIfNull when nothing is stored. It puts the result into
 * returnStringValue, so whoever holds that reference reads the value after invoking it.
 */
package com.dorrerex.allpassnewsletter

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class NewsletterPreferencesGetStringJvmClosure(
    private val returnStringValue: AtomicReference<String?>,
    private val preferences: NewsletterPreferences,
    private val key: String,
    private val defValueIfNull: String?
) : suspend (CoroutineScope) -> Unit {

    // Reads the stored string into the reference shared with the caller
    override suspend fun invoke(scope: CoroutineScope) {
        returnStringValue.set(preferences.mSharedPreferences.getString(key, defValueIfNull))
    }
}
