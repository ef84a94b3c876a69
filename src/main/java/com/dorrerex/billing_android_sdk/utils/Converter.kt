/*
 * Turns values into JSON and back with a new Gson instance per call.
 */
package com.dorrerex.billing_android_sdk.utils

import com.google.gson.Gson

class Converter<T> {
    fun toJson(value: T): String = Gson().toJson(value)
    inline fun <reified T> fromJson(value: String) = Gson().fromJson(value, T::class.java)
}
