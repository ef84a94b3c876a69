/*
 * Wraps FirebaseAnalytics in a single shared instance and turns typed calls into Firebase events.
 * getInstance builds that instance once from the application context. Each log method then picks
 * an event name from the constants, fills a fresh Bundle and forwards both to firebaseAnalytics.
 * The Int and String ad overloads map to the same event names and parameters. Unknown type codes
 * and reserved user property names throw SalemAnalyticsParamException before anything is logged,
 * and every call does nothing while firebaseAnalytics is null.
 */
package com.dorrerex.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The constructor is private, so getInstance is the only way to obtain an instance.
 */
class FirebaseSalemAnalytics private constructor(context: Context) {
    companion object {

        /**
         * Volatile so that a thread reading instance outside the lock sees a fully constructed
         * object.
         */
        @Volatile
        private var instance: FirebaseSalemAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseSalemAnalytics =
            (instance ?: synchronized(this) {
                instance = instance ?: FirebaseSalemAnalytics(context.applicationContext)
                instance as FirebaseSalemAnalytics
            })
    }

    var firebaseAnalytics: FirebaseAnalytics? = FirebaseAnalytics.getInstance(context)

    fun logEvent(eventName: String?, params: Bundle?) {
        // Because of the safe call, eventName!! is evaluated, and throws on null, only when
        // firebaseAnalytics is non-null. A null params is sent as an empty Bundle.
        firebaseAnalytics?.logEvent(eventName!!, params ?: Bundle())
    }

    fun logView(screen: String) {
        val params = Bundle()
        params.putString(PARAM_SCREEN, screen)
        // For example, logView("Home") logs the event "Screen" with Screen=Home.
        firebaseAnalytics?.logEvent(PARAM_SCREEN, params)
    }

    @Throws(SalemAnalyticsParamException::class)
    fun logNotification(type: Int, status: String) {
        // For example, PUSH_NOTIFICATION with "Open" logs the event "Push_Notification" with
        // Status=Open and Push_Notification=1.
        val eventNameType = when (type) {
            LOCAL_NOTIFICATION -> TYPE_LOCAL_NOTIFICATION_VALUE
            PUSH_NOTIFICATION -> TYPE_PUSH_NOTIFICATION_VALUE
            else -> throw SalemAnalyticsParamException(
                "Notification type must be LOCAL_NOTIFICATION or PUSH_NOTIFICATION"
            )
        }

        val params = Bundle()
        params.putString(PARAM_STATUS, status)
        params.putLong(eventNameType, 1L)
        firebaseAnalytics?.logEvent(eventNameType, params)
    }

    @Throws(SalemAnalyticsParamException::class)
    fun logAd(type: Int, screen: String, status: String) {
        // Every non-throwing branch below reassigns this empty name. Only the banner branches
        // record screen. For example, AD_BANNER_300x250, "Main", "Loaded" logs Ad_Banner with
        // Type=300x250, Screen=Main and Status=Loaded.
        var eventNameType = ""
        val params = Bundle()

        when (type) {
            AD_BANNER_320x50 -> {
                eventNameType = "Ad_Banner"
                params.putString(PARAM_TYPE, AD_BANNER_TYPE_320x50)
                params.putString(PARAM_SCREEN, screen)
            }
            AD_BANNER_300x250 -> {
                eventNameType = "Ad_Banner"
                params.putString(PARAM_TYPE, AD_BANNER_TYPE_300x250)
                params.putString(PARAM_SCREEN, screen)
            }
            AD_INTERSTITIAL -> {
                eventNameType = "Ad_Interstitial"
                params.putString(PARAM_TYPE, AD_TYPE_INTERSTITIAL)
            }
            FULL_SCREEN_NATIVE_AD -> {
                eventNameType = AD_TYPE_FULL_SCREEN_NATIVE
                params.putString(PARAM_TYPE, AD_TYPE_FULL_SCREEN_NATIVE)
            }
            else -> throw SalemAnalyticsParamException(
                "Ad type must be AD_BANNER_320x50, AD_BANNER_320x250 or AD_INTERSTITIAL"
            )
        }
        // Added after the branch so that every ad event carries Status.
        params.putString(PARAM_STATUS, status)
        firebaseAnalytics?.logEvent(eventNameType, params)
    }

    @Throws(SalemAnalyticsParamException::class)
    fun logAd(type: String, screen: String, status: String) {
        var eventNameType = ""
        val params = Bundle()

        // Same mapping as the Int overload, keyed by the Type strings. For example, "Interstitial"
        // logs Ad_Interstitial with Type=Interstitial and Status, with no Screen.
        when (type) {
            AD_BANNER_TYPE_320x50 -> {
                eventNameType = "Ad_Banner"
                params.putString(PARAM_TYPE, AD_BANNER_TYPE_320x50)
                params.putString(PARAM_SCREEN, screen)
            }
            AD_BANNER_TYPE_300x250 -> {
                eventNameType = "Ad_Banner"
                params.putString(PARAM_TYPE, AD_BANNER_TYPE_300x250)
                params.putString(PARAM_SCREEN, screen)
            }
            AD_TYPE_INTERSTITIAL -> {
                eventNameType = "Ad_Interstitial"
                params.putString(PARAM_TYPE, AD_TYPE_INTERSTITIAL)
            }
            AD_TYPE_FULL_SCREEN_NATIVE -> {
                eventNameType = AD_TYPE_FULL_SCREEN_NATIVE
                params.putString(PARAM_TYPE, AD_TYPE_FULL_SCREEN_NATIVE)
            }
            else -> throw SalemAnalyticsParamException(
                "Ad type must be AD_BANNER_320x50, AD_BANNER_320x250 or AD_INTERSTITIAL"
            )
        }
        params.putString(PARAM_STATUS, status)
        firebaseAnalytics?.logEvent(eventNameType, params)
    }

    @Throws(SalemAnalyticsParamException::class)
    fun logAdError(type: Int, screen: String, status: String, errorCode: String?) {
        var eventNameType = ""
        val params = Bundle()

        // Banner and interstitial events get an "_error" suffix. Full-screen native keeps the same
        // name as in logAd, so those two events differ only by the Error parameter.
        when (type) {
            AD_BANNER_320x50 -> {
                eventNameType = "Ad_Banner_error"
                params.putString(PARAM_TYPE, AD_BANNER_TYPE_320x50)
                params.putString(PARAM_SCREEN, screen)
            }
            AD_BANNER_300x250 -> {
                eventNameType = "Ad_Banner_error"
                params.putString(PARAM_TYPE, AD_BANNER_TYPE_300x250)
                params.putString(PARAM_SCREEN, screen)
            }
            AD_INTERSTITIAL -> {
                eventNameType = "Ad_Interstitial_error"
                params.putString(PARAM_TYPE, AD_TYPE_INTERSTITIAL)
            }
            FULL_SCREEN_NATIVE_AD -> {
                eventNameType = AD_TYPE_FULL_SCREEN_NATIVE
                params.putString(PARAM_TYPE, AD_TYPE_FULL_SCREEN_NATIVE)
            }
            else -> throw SalemAnalyticsParamException(
                "Ad type must be AD_BANNER_320x50, AD_BANNER_320x250 or AD_INTERSTITIAL"
            )
        }
        params.putString(PARAM_STATUS, status)
        // A null errorCode is stored as a null value under Error.
        params.putString(PARAM_ERROR, errorCode)
        firebaseAnalytics?.logEvent(eventNameType, params)
    }

    @Throws(SalemAnalyticsParamException::class)
    fun logAdError(type: String, screen: String, status: String, errorCode: String?) {
        var eventNameType = ""
        val params = Bundle()

        // String-keyed counterpart of the Int logAdError, producing the same event names and
        // parameters.
        when (type) {
            AD_BANNER_TYPE_320x50 -> {
                eventNameType = "Ad_Banner_error"
                params.putString(PARAM_TYPE, AD_BANNER_TYPE_320x50)
                params.putString(PARAM_SCREEN, screen)
            }
            AD_BANNER_TYPE_300x250 -> {
                eventNameType = "Ad_Banner_error"
                params.putString(PARAM_TYPE, AD_BANNER_TYPE_300x250)
                params.putString(PARAM_SCREEN, screen)
            }
            AD_TYPE_INTERSTITIAL -> {
                eventNameType = "Ad_Interstitial_error"
                params.putString(PARAM_TYPE, AD_TYPE_INTERSTITIAL)
            }
            AD_TYPE_FULL_SCREEN_NATIVE -> {
                eventNameType = AD_TYPE_FULL_SCREEN_NATIVE
                params.putString(PARAM_TYPE, AD_TYPE_FULL_SCREEN_NATIVE)
            }
            else -> throw SalemAnalyticsParamException(
                "Ad type must be AD_BANNER_320x50, AD_BANNER_320x250 or AD_INTERSTITIAL"
            )
        }
        params.putString(PARAM_STATUS, status)
        params.putString(PARAM_ERROR, errorCode)
        firebaseAnalytics?.logEvent(eventNameType, params)
    }

    @Throws(SalemAnalyticsParamException::class)
    fun setUserProperty(name: String, value: String?) {
        // Checked before any Firebase call, so a rejected name never reaches Firebase. A null
        // value is passed straight through.
        if(INVALID_USER_PROPERTY_NAMES.toList().contains(name)) {
            val message = "Invalid User Property name $name" +
                    " \nSee: https://firebase.google.com/docs/analytics/user-properties?platform=android"
            throw SalemAnalyticsParamException(message)
        }
        firebaseAnalytics?.setUserProperty(name, value)
    }


}
