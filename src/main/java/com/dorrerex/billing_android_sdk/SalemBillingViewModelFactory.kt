/*
 * Builds SalemBillingViewModel from the Application whatever class is asked for; a request for any
 * other class fails where the caller uses the result.
 */
package com.dorrerex.billing_android_sdk

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SalemBillingViewModelFactory(private val app: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SalemBillingViewModel(app) as T
}
