/*
 * Looks up one setting by name through the view model's setting DAO and returns it via a shared
 * AtomicReference that the caller reads after the coroutine finishes.
 */
package com.dorrerex.billing_android_sdk

import com.dorrerex.billing_android_sdk.persistence.entity.Setting
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the setting called [name] and stores it in [result].
 */
internal class SalemBillingViewModelGetSettingByNameAsyncClosure(
    private val result: AtomicReference<Setting?>,
    private val viewModel: SalemBillingViewModel,
    private val name: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Null is stored when no setting has that name.
        result.set(viewModel.settingDao.getSettingByNameAsync(name))
    }
}
