package com.dorrerex.allpassnewsletter

import android.content.Context
import com.dorrerex.allpassnewsletter.model.NewsletterSignupRecord
import com.google.gson.Gson

/**
 * The app launch count, the subscription status and the last signup record, kept in NewsletterPreferences.
 */
class NewsletterUtils(context: Context) {
    private val preferences = NewsletterPreferences(context)

    fun setAppLaunch() {
        preferences.putInt(Constants.APP_LAUNCHES_COUNT, preferences.getIntJvm(Constants.APP_LAUNCHES_COUNT) + 1)
    }

    /** Whether a subscription status is stored here yet (the app's older one is copied in once). */
    fun didMigrateSubscription() = preferences.ifKeyExist(Constants.SUBSCRIPTION_STATUS)

    fun setSubscriptionStatus(subscribed: Boolean) {
        preferences.putBoolean(Constants.SUBSCRIPTION_STATUS, subscribed)
    }

    /** The signup may show to a user who has not subscribed, from the given number of app launches on. */
    fun newsletterCanShow(launches: Int) =
        !preferences.getBooleanJvm(Constants.SUBSCRIPTION_STATUS) &&
                preferences.getIntJvm(Constants.APP_LAUNCHES_COUNT) >= launches

    fun saveRecord(record: NewsletterSignupRecord) {
        preferences.putString(Constants.SIGNUP_RECORD, Gson().toJson(record))
    }
}
