/*
 * Shared names and codes for the analytics logger. The string constants become Firebase event
 * names, Bundle keys and status values. FirebaseSalemAnalytics maps the integer codes and the
 * banner size strings to event names.
 */
package com.dorrerex.analytics

const val PARAM_LOCAL_NOTIFICATION_SENT = "Local_Notification_Sent"
const val PARAM_LOCAL_NOTIFICATION_RECEIVED = "Local_Notification_Received"
const val PARAM_LOCAL_NOTIFICATION_DISMISS = "Local_Notification_Dismiss"
const val PARAM_LOCAL_NOTIFICATION_BLOCK = "Local_Notification_Block"
const val PARAM_LOCAL_NOTIFICATION_OPEN = "Local_Notification_Open"
const val PARAM_PUSH_NOTIFICATION_SENT = "Push_Notification_Sent"
const val PARAM_PUSH_NOTIFICATION_RECEIVED = "Push_Notification_Received"
const val PARAM_PUSH_NOTIFICATION_DISMISS = "Push_Notification_Dismiss"
const val PARAM_PUSH_NOTIFICATION_OPEN = "Push_Notification_Open"
/**
 * logNotification uses each of these twice: as the event name and as a Bundle key set to 1.
 */
const val TYPE_LOCAL_NOTIFICATION_VALUE = "Local_Notification"
const val TYPE_PUSH_NOTIFICATION_VALUE = "Push_Notification"
/**
 * Bundle keys in every logged event. PARAM_SCREEN is also the event name that logView uses.
 */
const val PARAM_ERROR = "Error"
const val PARAM_TYPE = "Type"
const val PARAM_STATUS = "Status"
const val PARAM_SCREEN = "Screen"

const val TYPE_VIEW_VALUE = "ScreenView"
const val AD_TYPE_APP_OPEN_AD = "AppOpenAd"
const val AD_TYPE_INTERSTITIAL = "Interstitial"
const val AD_TYPE_FULL_SCREEN_NATIVE = "FullScreenNative"

/**
 * Status strings for ad events. logAd and logAdError store whatever status they are passed under
 * PARAM_STATUS.
 */
const val PARAM_AD_STATUS_REQUESTED = "Requested"
const val PARAM_AD_STATUS_LOADED = "Loaded"
const val PARAM_AD_STATUS_FAILED = "Failed"
const val PARAM_AD_STATUS_OPENED = "Opened"
const val PARAM_AD_STATUS_CLOSED = "Closed"
const val PARAM_AD_STATUS_IMPRESSION = "Impression"
const val PARAM_AD_STATUS_CLICKED = "Clicked"

const val PARAM_AD_STATUS_LEFTAPPLICATION = "LeftApplication"
const val PARAM_AD_STATUS_RECEIVED = "Received"

const val PARAM_AD_STATUS_SHOWED_FULLSCREEN_CONTENT = "ShowedFullScreenContent"
const val PARAM_AD_STATUS_FAILED_TO_SHOW_FULLSCREEN_CONTENT = "FailedToShowFullScreenContent"
const val PARAM_AD_STATUS_DISMISSED_FULLSCREEN_CONTENT = "DismissedFullScreenContent"

const val PARAM_NOTIFICATION_STATUS_CREATED = "Created"
const val PARAM_NOTIFICATION_STATUS_RECEIVED = "Received"
const val PARAM_NOTIFICATION_STATUS_OPEN = "Open"
const val PARAM_NOTIFICATION_STATUS_DISMISS = "Dismiss"
const val PARAM_NOTIFICATION_STATUS_BLOCK = "Block"
const val PARAM_NOTIFICATION_STATUS_ENABLE = "Enable"
const val PARAM_NOTIFICATION_STATUS_DISABLE = "Disable"

const val PARAM_APP_OPEN_AD_STATUS_AD_LOADED = "AppOpenAdLoaded"
const val PARAM_APP_OPEN_AD_STATUS_AD_FAILED_TO_LOAD = "AppOpenAdFailedToLoad"
const val PARAM_APP_OPEN_AD_STATUS_AD_SHOWED = "AdShowedFullScreenContent"
const val PARAM_APP_OPEN_AD_STATUS_AD_FAILED_TO_SHOW = "AdFailedToShowFullScreenContent"
const val PARAM_APP_OPEN_AD_STATUS_AD_DISMISSED = "AdDismissedFullScreenContent"

/**
 * Integer ad type codes for the Int overloads of logAd and logAdError. AD_APP_OPEN_AD has no
 * branch in those methods, so passing it throws SalemAnalyticsParamException.
 */
const val AD_BANNER_320x50 = 2001
const val AD_BANNER_300x250 = 2002
const val AD_INTERSTITIAL = 2003
const val AD_APP_OPEN_AD = 2004
const val FULL_SCREEN_NATIVE_AD = 2005

/**
 * logNotification accepts only these two codes and throws for any other integer.
 */
const val LOCAL_NOTIFICATION = 1001
const val PUSH_NOTIFICATION = 1002

/**
 * Banner size strings. Each is both the Type parameter value and a key accepted by the String
 * overloads of logAd and logAdError.
 */
const val AD_BANNER_TYPE_320x50 = "320x50"
const val AD_BANNER_TYPE_300x250 = "300x250"

/**
 * setUserProperty rejects these names by exact, case-sensitive match. Both spellings are listed
 * because "age" would not match "Age", while "AGE" still passes.
 */
val INVALID_USER_PROPERTY_NAMES = arrayOf(
    "Age",
    "Gender",
    "Interest",
    "age",
    "gender",
    "interest"
)
