/*
 * Thrown by FirebaseSalemAnalytics for unknown notification or ad types and for reserved user
 * property names.
 */
package com.dorrerex.analytics

class SalemAnalyticsParamException(message: String) : Exception(message)
