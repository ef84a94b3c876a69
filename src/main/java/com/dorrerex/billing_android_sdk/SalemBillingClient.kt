/*
 * Wraps a Play Billing BillingClient as a process-wide singleton that is driven by lifecycle
 * callbacks. onCreate builds the client and connects, and a successful setup queries owned
 * purchases, purchase history and SKU details for both INAPP and SUBS. Every result comes back
 * through asynchronous callbacks, which post it to LiveData and write it to the database through
 * DAOs on IO coroutines. New purchases reported by Play are acknowledged, and each acknowledgement
 * shows a notification titled from the cached SkuDetails. billingClient is lateinit, so onCreate
 * must run before any other method, and launchBillingFlow only works for SKUs that a details
 * response has already cached.
 */
package com.dorrerex.billing_android_sdk

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.dorrerex.billing_android_sdk.persistence.BillingDatabase
import com.dorrerex.billing_android_sdk.persistence.dao.HistoryRecordDao
import com.dorrerex.billing_android_sdk.persistence.dao.PurchaseRecordDao
import com.dorrerex.billing_android_sdk.persistence.entity.PurchaseRecord
import com.dorrerex.billing_android_sdk.utils.BillingNotification
import com.dorrerex.billing_android_sdk.utils.Converter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Only getInstance can create this client. It acts as its own listener for purchase updates, the
 * connection state and SKU details responses, so every callback lands on this one instance.
 */
class SalemBillingClient private constructor(private val app: Application) : DefaultLifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener,SkuDetailsResponseListener {

    // Billing client
    private lateinit var billingClient: BillingClient

    // Inapp purchase details
    val skusWithSkuDetails: MutableLiveData<Map<String, SkuDetails>> = MutableLiveData()
    /**
     * Cache of every SkuDetails received so far, keyed by SKU id. INAPP and SUBS responses both
     * merge into it, and entries are only added or overwritten, never removed. launchBillingFlow
     * reads it, and so does the acknowledgement notification.
     */
    private val skuDetailsList: MutableMap<String, SkuDetails> = mutableMapOf()

    // Purchase status
    private val _acknowledgePurchase = MutableLiveData<Purchase?>()
    private val _consumedPurchase = MutableLiveData<Purchase?>()
    /**
     * INAPP and SUBS queries both post here, so observers see whichever non-empty result returned
     * last, not a combined list.
     */
    private val _ownedPurchases = MutableLiveData<List<Purchase>?>()
    private val _purchaseHistoryRecords = MutableLiveData<List<PurchaseHistoryRecord>?>()

    // Purchase success event
    private val purchaseSuccessEvent = MutableLiveData<Boolean>()

    // Database
    private val billingDatabase: BillingDatabase by lazy {
        // Built lazily, so the database is first opened when a DAO is used, which happens inside
        // the IO coroutines of the save methods.
        BillingDatabase.getDatabase(app)
    }
    /**
     * Internal rather than private because saveHistoryRecords passes the whole client to
     * saveHistoryRecordsCoroutine instead of passing a DAO.
     */
    internal val historyRecordDao: HistoryRecordDao by lazy { billingDatabase.historyRecordDao() }
    private val purchaseRecordDao: PurchaseRecordDao by lazy { billingDatabase.purchaseRecordDao() }

    // Live data
    val acknowledgePurchase: LiveData<Purchase?>
        get() = _acknowledgePurchase
    val consumedPurchase: LiveData<Purchase?>
        get() = _consumedPurchase
    val ownedPurchases: LiveData<List<Purchase>?>
        get() = _ownedPurchases
    val purchaseHistoryRecords: LiveData<List<PurchaseHistoryRecord>?>
        get() = _purchaseHistoryRecords
    /**
     * Becomes true only when onPurchasesUpdated gets OK, and false for any other response code; no
     * query or consume result ever posts to it.
     */
    val onPurchaseSuccessEvent: LiveData<Boolean>
        get() = purchaseSuccessEvent

    /**
     * Builds a fresh client on each call. The connection result arrives asynchronously in
     * onBillingSetupFinished, which is where the first queries run.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        Log.d(TAG, "DefaultLifecycleObserver: ON_CREATE")

        // Billing client
        billingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // Start connection
        if (!billingClient.isReady) {
            // A client that was just built is not yet ready, so this branch normally runs and
            // starts the connection.
            Log.d(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this)
        }

    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Log.d(TAG, "DefaultLifecycleObserver: ON_DESTROY")
        // A resource flag lets the app keep the connection open after the owner is destroyed.
        val isAutomaticDisconnectionDisable = app.resources.getBoolean(R.bool.disable_automatic_disconnection)
        Log.d(TAG, "isAutomaticDisconnectionDisable: $isAutomaticDisconnectionDisable")
        // The connection is ended only if it is ready and the flag does not disable automatic
        // disconnection; otherwise it is left as is.
        if (billingClient.isReady && !isAutomaticDisconnectionDisable) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection")
            billingClient.endConnection()
        }
    }

    /**
     * Refreshes purchases and history each time the owner resumes. It does nothing while the
     * client is not ready, for example before setup finishes, and it never re-queries SKU details.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (billingClient.isReady) {
            // Are there any purchases with SkuType.INAPP?
            queryPurchases()
            // Are there any purchases with SkuType.SUBS?
            queryPurchases(BillingClient.SkuType.SUBS)
            /** Will just ask Google Play for the latest purchase receipt for each SKU(s) */
            queryPurchaseHistory()
            queryPurchaseHistory(BillingClient.SkuType.SUBS)
        }
    }

    companion object {
        private const val TAG = "SALEM_BILLING"

        /**
         * Volatile makes a newly assigned instance visible to other threads. Together with the
         * second null check inside the lock, this stops two threads from each creating a client.
         */
        @Volatile
        var INSTANCE: SalemBillingClient? = null

        @JvmStatic
        fun getInstance(app: Application): SalemBillingClient {
            return INSTANCE ?: synchronized(this) {
                // Only the first Application passed in is kept; later calls return the existing
                // instance and ignore their argument.
                INSTANCE ?: SalemBillingClient(app).also { INSTANCE = it }
            }
        }

    }

    /**
     * Only logs. Nothing reconnects, so later calls see isReady as false.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "Service disconnected")
    }

    /**
     * Only an OK result triggers the initial queries; every other setup code is logged and then
     * ignored.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        when (responseCode) {
            // The queries are themselves asynchronous, so this coroutine only makes the calls off
            // the main thread. Responses can arrive in any order, so an acknowledgement may run
            // before the SKU details are cached, which leaves the notification title null.
            BillingClient.BillingResponseCode.OK -> {
                // Query purchases
                CoroutineScope(Dispatchers.IO).launch {
                    // Are there any purchases with SkuType.INAPP?
                    queryPurchases()
                    // Are there any purchases with SkuType.SUBS?
                    queryPurchases(BillingClient.SkuType.SUBS)
                    /** Will just ask Google Play for the latest purchase receipt for each SKU(s) */
                    queryPurchaseHistory()
                    queryPurchaseHistory(BillingClient.SkuType.SUBS)
                    // Query SkuDetails
                    querySkuDetails(BillingClient.SkuType.INAPP)
                    querySkuDetails(BillingClient.SkuType.SUBS)
                }
            }
        }
    }

    /**
     * Receives the outcome of launchBillingFlow, and of purchases made outside the app, as
     * reported by the library.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage")
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Posted before processing, so true means Play reported OK, not that the
                // acknowledgement succeeded.
                purchaseSuccessEvent.postValue(true)
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list")
                    // processPurchases ignores null, so this branch only logs.
                    processPurchases(null)
                } else {
                    processPurchases(purchases)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                purchaseSuccessEvent.postValue(false)
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                purchaseSuccessEvent.postValue(false)
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                purchaseSuccessEvent.postValue(false)
                Log.e(
                    TAG,
                    "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The SKU product ID must match and the APK you " +
                            "are using must be signed with release keys."
                )
            }
            else -> {
                // Covers the remaining codes, such as SERVICE_UNAVAILABLE; it posts false without
                // logging.
                purchaseSuccessEvent.postValue(false)
            }
        }
    }

    /**
     * The parameter shadows the cache field, so the field is reached through this. The cache
     * accumulates entries, while the LiveData gets only the current response. For example, an
     * INAPP response with 2 SKUs followed by a SUBS response with 1 leaves 3 entries in the cache,
     * but the LiveData ends up holding a map with just the 1 subscription.
     */
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.i(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list")
                    // A null list clears what observers see but leaves the cache untouched.
                    skusWithSkuDetails.postValue(emptyMap())
                    return
                } else{
                    skuDetailsList.forEach {
                        this.skuDetailsList[it.sku]=it

                    }

                    Log.i(
                        TAG,
                        "onSkuDetailsResponse: count ${this.skuDetailsList.size}"
                    )
                    Log.i(TAG,"onSkuDetailsResponse:  ${this.skuDetailsList}")

                }

                // A new map built from this response only, so observers never receive the mutable
                // cache itself.
                val newMap = HashMap<String, SkuDetails>()
                Log.d(TAG, "onSkuDetailsResponse:")
                Log.d(TAG, skuDetailsList.toString())
                skuDetailsList.forEach {
                    newMap[it.sku] = it
                }
                Log.i(
                    TAG,
                    "onSkuDetailsResponse: count ${newMap.size}"
                )
                skusWithSkuDetails.postValue(newMap)
            }
            // These are failure codes for the request and are only logged; response codes not
            // listed in this when fall through silently.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ERROR -> {
                Log.e(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            }
            // These codes do not apply to a details query, so they are logged with wtf.
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                Log.wtf(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            }
        }
    }

    /**
     * SKU ids come from resource string arrays, and any type other than SUBS reads the product
     * array. Nothing inside suspends; it is marked suspend so it can only be called from a
     * coroutine. The response arrives through this class as the listener.
     */
    private suspend fun querySkuDetails(skuType: String) {
        Log.d(TAG, "querySkuDetails: $skuType")
        val skuList = mutableListOf<String>()
        if (skuType == BillingClient.SkuType.SUBS) {
            skuList.addAll(app.resources.getStringArray(R.array.in_app_subscriptions).toList())
        } else {
            skuList.addAll(app.resources.getStringArray(R.array.in_app_products).toList())
        }
        val params = SkuDetailsParams
            .newBuilder()
            .setType(skuType)
            .setSkusList(skuList)
            .build()

        Log.i(TAG,"querySkuDetailsAsync")
        billingClient.querySkuDetailsAsync(params, this)
    }

     fun queryPurchases(skuType: String = BillingClient.SkuType.INAPP) {
        // A client that is not ready is only logged, and the query is still sent.
        if (!billingClient.isReady) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready")
        }
        Log.d(TAG, "queryPurchases: $skuType")
        billingClient.queryPurchasesAsync(skuType) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // Purchases found here are posted and stored but not acknowledged; acknowledgement
                // only happens through onPurchasesUpdated.
                if (purchases.size >= 1) {
                    Log.d(TAG, "queryPurchases $skuType: $purchases")
                    // Post the purchases
                    _ownedPurchases.postValue(purchases)
                    // Save purchases into database
                    savePurchaseRecords(purchases)
                } else {
                    Log.d(TAG, "queryPurchases $skuType: null purchase result")
                    // processPurchases does nothing with null, so an empty result leaves the
                    // earlier _ownedPurchases value in place.
                    processPurchases(null)
                }
            }
        }
    }

     /**
      * Posts the records and stores them exactly as the library returns them, including a null
      * list, which saveHistoryRecords accepts.
      */
     fun queryPurchaseHistory(skuType: String = BillingClient.SkuType.INAPP) {
        if (!billingClient.isReady) {
            Log.e(TAG, "queryPurchasesHistory: BillingClient is not ready")
        }
        Log.d(TAG, "queryPurchasesHistory: $skuType")
        billingClient.queryPurchaseHistoryAsync(skuType) { result, historyRecordList ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "queryPurchasesHistory: $historyRecordList")
                // Post the list of product history records
                _purchaseHistoryRecords.postValue(historyRecordList)
                // Save to db
                saveHistoryRecords(historyRecordList)
            }
        }
    }

    /**
     * Logs the first SKU of the purchase and consumes it by purchase token.
     */
    fun consumePurchase(purchase: Purchase) {
        Log.d(TAG, "consuming: ${purchase.skus[0]}")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.consumeAsync(consumeParams) { result, outToken ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Item was consumed: $outToken")
                _consumedPurchase.postValue(purchase)
                // Marks the stored record as consumed and inactive. The update path applies these
                // flags only when a row for this token already exists.
                savePurchaseRecord(purchase, true, false)
            }
        }
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are handled; pending
     * purchases and ones already acknowledged are skipped. The acknowledged state is not written
     * back to the database here.
     */
    private fun processPurchases(purchases: List<Purchase>?) {
        purchases?.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
                            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                Log.d(TAG, "Item acknowledged: $purchase")
                                val showNotification = BillingNotification(app.applicationContext)
                                // The lookup uses the first SKU. If its details are not cached
                                // yet, the notification gets a null title.
                                val skuDetails = skuDetailsList[purchase.skus[0]]
                                showNotification.sendNotification(skuDetails?.title)
                                _acknowledgePurchase.postValue(purchase)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the SKU has no cached details. The purchase outcome arrives later in
     * onPurchasesUpdated, not in the returned result, which is only logged.
     */
    fun launchBillingFlow(activity: Activity, sku: String) {
        // An activity reference from which the billing flow will be launched.
        val billingFlowParams = skuDetailsList[sku]?.let {
            BillingFlowParams.newBuilder()
                .setSkuDetails(it)
                .build()
        }
        billingFlowParams?.let {
            Log.i(TAG, "launchBillingFlow: sku: $sku")
            // A client that is not ready is only logged; the flow is still launched.
            if (!billingClient.isReady) {
                Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
            }
            val responseCode =
                billingClient.launchBillingFlow(activity, billingFlowParams)
            Log.d(
                TAG,
                "launchBillingFlow: BillingResponse ${responseCode.responseCode} ${responseCode.debugMessage}"
            )
        }
    }

    private fun saveHistoryRecords(historyRecords: List<PurchaseHistoryRecord>?) {
        CoroutineScope(Dispatchers.IO).launch {
            saveHistoryRecordsCoroutine(historyRecords, this@SalemBillingClient)
        }
    }

    /**
     * Each purchase is saved in its own IO coroutine, so the writes for one list may finish in any
     * order.
     */
    private fun savePurchaseRecords(purchases: List<Purchase>?) {
        purchases?.forEach { purchase ->
            savePurchaseRecord(purchase)
        }
    }

    /**
     * The defaults describe a live, unconsumed purchase; consumePurchase passes the opposite
     * values.
     */
    private fun savePurchaseRecord(purchase: Purchase, isConsumed: Boolean = false, isActive: Boolean = true) {
        CoroutineScope(Dispatchers.IO).launch {
            // The purchase token decides between inserting a new row and updating the existing
            // one.
            val dbRecord = purchaseRecordDao.getByToken(purchase.purchaseToken)
            val converter = Converter<Purchase>()
            // A new row always starts with isConsumed false; the isConsumed argument only takes
            // effect on the update path.
            if (dbRecord == null) {
                val purchaseRecord = PurchaseRecord(
                    id = 0,
                    purchaseToken = purchase.purchaseToken,
                    sku = purchase.skus[0],
                    isAcknowledged = purchase.isAcknowledged,
                    isConsumed = false,
                    isActive = isActive,
                    purchaseTime = purchase.purchaseTime,
                    data = converter.toJson(purchase)
                )
                purchaseRecordDao.save(purchaseRecord)
            } else {
                // Reusing the stored id lets the update target the same row, with every other
                // field replaced from the current purchase.
                val purchaseRecord = PurchaseRecord(
                    id = dbRecord.id,
                    purchaseToken = purchase.purchaseToken,
                    sku = purchase.skus[0],
                    isAcknowledged = purchase.isAcknowledged,
                    isConsumed = isConsumed,
                    isActive = isActive,
                    purchaseTime = purchase.purchaseTime,
                    data = converter.toJson(purchase)
                )
                // Starts a further IO coroutine, so this save returns before the update is
                // written.
                updatePurchaseRecord(purchaseRecord)
            }
        }
    }

    private fun updatePurchaseRecord(purchaseRecord: PurchaseRecord) {
        CoroutineScope(Dispatchers.IO).launch {
            purchaseRecordDao.update(purchaseRecord)
        }
    }

}
