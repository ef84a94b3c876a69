/*
 * Writes the premium flag as a setting row named isPremium through the view model's setting DAO.
 */
package com.dorrerex.billing_android_sdk

import com.dorrerex.billing_android_sdk.persistence.entity.Setting
import kotlinx.coroutines.CoroutineScope

internal class SalemBillingViewModelSetPremiumAsyncClosure(
    private val value: Boolean,
    private val viewModel: SalemBillingViewModel
) : suspend (CoroutineScope) -> Unit {
    /**
     * set isPremium flag in DB
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The boolean is stored as text: true becomes "1" and false becomes "0".
        val flag = Setting("isPremium", if (value) "1" else "0")
        viewModel.settingDao.saveAsync(flag)
    }
}
