/*
 * Gives app code one entry point for billing and for the locally stored purchase, history and
 * setting records. Billing actions and the purchase LiveData streams are forwarded to a
 * SalemBillingClient6 obtained from the application, while record queries go through DAOs of a
 * database opened lazily on first use. Most lookups come in pairs: a suspend form for coroutine
 * callers and an Async form that either blocks the caller until an IO read finishes or fires a
 * write on a detached IO scope. The premium flag is kept as a setting named "isPremium" holding
 * "1" or "0", written by setPremium and read back by isPremium and loadPremiumStatus.
 */
package com.dorrerex.billing_android_sdk

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.dorrerex.billing_android_sdk.persistence.BillingDatabase
import com.dorrerex.billing_android_sdk.persistence.dao.HistoryRecordDao
import com.dorrerex.billing_android_sdk.persistence.dao.PurchaseRecordDao
import com.dorrerex.billing_android_sdk.persistence.dao.SettingDao
import com.dorrerex.billing_android_sdk.persistence.entity.HistoryRecord
import com.dorrerex.billing_android_sdk.persistence.entity.PurchaseRecord
import com.dorrerex.billing_android_sdk.persistence.entity.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.atomic.AtomicReference

class SalemBillingViewModel(private val app: Application) : ViewModel() {

    private val billingClient6 = SalemBillingClient6.getInstance(app)

    /**
     * The database is only opened when a DAO is first touched, so constructing the view model does
     * no disk work.
     */
    private val billingDatabase: BillingDatabase by lazy { BillingDatabase.getDatabase(app) }
    internal val purchaseRecordDao: PurchaseRecordDao by lazy { billingDatabase.purchaseRecordDao() }
    internal val historyRecordDao: HistoryRecordDao by lazy { billingDatabase.historyRecordDao() }
    internal val settingDao: SettingDao by lazy { billingDatabase.settingDao() }

    val onAcknowledgePurchaseEvent: LiveData<Purchase> = billingClient6.acknowledgePurchase
    val onQueryPurchases: LiveData<List<Purchase>> = billingClient6.ownedProducts
    val onQueryActiveSubscriptions: LiveData<List<Purchase>> = billingClient6.activeSubscriptions
    val onQueryPurchasesHistory: LiveData<List<PurchaseHistoryRecord>> = billingClient6.purchaseHistoryRecords
    val onQuerySubscriptionHistory: LiveData<List<PurchaseHistoryRecord>> = billingClient6.subscriptionHistoryRecords
    val onConsumedPurchase: LiveData<Purchase> = billingClient6.consumedPurchase
    val onPurchaseSuccessEvent: LiveData<Boolean> = billingClient6.onPurchaseSuccessEvent

    /**
     * Starts false and only changes when loadPremiumStatus finishes reading the stored flag, so
     * observers see false until then.
     */
    private val _isPremium = MutableStateFlow(false)
    val isPremium: StateFlow<Boolean> = _isPremium

    val client: SalemBillingClient6
        get() = billingClient6

    fun launchBillingFlow(activity: Activity, productId: String) {
        billingClient6.launchBillingFlow(activity, productId)
    }

    /**
     * Returns as soon as the IO job is launched, not when the query completes, and the job is
     * cancelled along with viewModelScope.
     */
    suspend fun queryPurchases() {
        viewModelScope.launch(Dispatchers.IO) {
            billingClient6.queryPurchases()
        }
    }

    suspend fun queryPurchaseHistory() {
        viewModelScope.launch(Dispatchers.IO) {
            billingClient6.queryPurchaseHistory()
        }
    }

    fun consumePurchase(purchase: Purchase) {
        billingClient6.consumePurchase(purchase)
    }

    fun resetObservables() {
        billingClient6.resetObservables()
    }

    fun getAcknowledgedProducts() = purchaseRecordDao.getAcknowledgedProducts(true).asLiveData()
    fun getConsumedProducts() = purchaseRecordDao.getProductByConsumedStatus(true).asLiveData()
    fun getProductsById(productId: String) = purchaseRecordDao.getProductsByProductId(productId).asLiveData()
    suspend fun getByProductId(productId: String) = purchaseRecordDao.getByProductId(productId)

    // Blocks the calling thread until the record has been read on the IO dispatcher
    @Throws(InterruptedException::class)
    fun getByProductIdAsync(productId: String): PurchaseRecord? {
        // The reference carries the value out of the coroutine block so it can be returned once
        // runBlocking comes back; it stays null if the block stores nothing.
        val record = AtomicReference<PurchaseRecord?>()
        runBlocking(Dispatchers.IO, SalemBillingViewModelGetByProductIdAsyncClosure(record, this, productId))
        return record.get()
    }

    fun getHistoryByProductId(productId: String) = historyRecordDao.getHistoryByProductId(productId).asLiveData()
    suspend fun getHistoryPurchaseByToken(token: String) = historyRecordDao.getHistoryByPurchaseToken(token)

    @Throws(InterruptedException::class)
    fun getHistoryPurchaseByTokenAsync(token: String): HistoryRecord? {
        val record = AtomicReference<HistoryRecord?>()
        runBlocking(Dispatchers.IO, SalemBillingViewModelGetHistoryPurchaseByTokenAsyncClosure(record, this, token))
        return record.get()
    }

    suspend fun getSettingByName(name: String) = settingDao.getSettingByName(name)

    @Throws(InterruptedException::class)
    fun getSettingByNameAsync(name: String): Setting? {
        val setting = AtomicReference<Setting?>()
        runBlocking(Dispatchers.IO, SalemBillingViewModelGetSettingByNameAsyncClosure(setting, this, name))
        return setting.get()
    }

    suspend fun saveSetting(setting: Setting) = settingDao.save(setting)
    fun saveSettingAsync(setting: Setting) {
        // The write runs on a new scope not tied to viewModelScope, so it can outlive the view
        // model and the caller is never told when it completes or fails.
        CoroutineScope(Dispatchers.IO).launch {
            settingDao.saveAsync(setting)
        }
    }

    suspend fun deleteSetting(setting: Setting) = settingDao.delete(setting)
    fun deleteSettingAsync(setting: Setting) {
        CoroutineScope(Dispatchers.IO).launch {
            settingDao.deleteAsync(setting)
        }
    }


    suspend fun updateSetting(setting: Setting) = settingDao.update(setting)
    fun updateSettingAsync(setting: Setting) {
        CoroutineScope(Dispatchers.IO).launch {
            settingDao.updateAsync(setting)
        }
    }


    suspend fun setPremium(value: Boolean) {
        // Stored as text, so true becomes "1" and false becomes "0"; isPremium() reads exactly
        // this name and value back.
        val setting = Setting("isPremium", if (value) "1" else "0")
        settingDao.save(setting)
    }

    fun setPremiumAsync(value: Boolean) {
        CoroutineScope(Dispatchers.IO).launch(block = SalemBillingViewModelSetPremiumAsyncClosure(value, this))
    }


    suspend fun isPremium(): Boolean {
        // Only the exact string "1" counts as premium; a missing setting, a null value or "0" all
        // give false.
        return with(settingDao.getSettingByName("isPremium")?.value) {
            this != null && this == "1"
        }
    }

    /**
     * setPremium only writes storage and does not touch _isPremium, so this must run afterwards
     * for the isPremium flow to show the new value.
     */
    fun loadPremiumStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            _isPremium.value = isPremium()
        }
    }

    // Blocks the calling thread until the stored premium flag has been read
    fun isPremiumAsync(): Boolean? {
        var isPremium: Boolean? = null
        runBlocking(Dispatchers.IO) {
            // A missing setting compares null with "1" and yields false, so the result is non-null
            // whenever this block completes.
            isPremium = (settingDao.getSettingByNameAsync("isPremium")?.value == "1")
        }
        return isPremium
    }

    /**
     * Builds the store's subscription management link from the given sku and this app's package
     * name.
     */
    fun getSubscriptionLink(sku: String): String {
        return "https://play.google.com/store/account/subscriptions?sku=$sku&package=" + app.packageName
    }
}
