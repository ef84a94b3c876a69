/*
 * Wraps a Play Billing BillingClient in an app-wide singleton that follows a LifecycleOwner.
 * onCreate builds the client and starts the connection, and a successful setup starts IO
 * coroutines that query owned purchases, purchase history and product details for in-app products
 * and subscriptions. Results go out through LiveData fields, and product details are cached in a
 * list that launchBillingFlow and the acknowledgement notification search by product ID.
 * Billing-flow results arrive in onPurchasesUpdated, which posts a success flag and acknowledges
 * purchased, unacknowledged items. Owned, consumed and history records are written to a local
 * database through DAOs on detached IO coroutines.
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
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.dorrerex.billing_android_sdk.persistence.BillingDatabase
import com.dorrerex.billing_android_sdk.persistence.dao.HistoryRecordDao
import com.dorrerex.billing_android_sdk.persistence.dao.PurchaseRecordDao
import com.dorrerex.billing_android_sdk.persistence.entity.PurchaseRecord
import com.dorrerex.billing_android_sdk.utils.BillingNotification
import com.dorrerex.billing_android_sdk.utils.Converter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The class is its own lifecycle observer, purchase listener and connection listener, so every
 * callback from its BillingClient comes back into this one instance. It must be added to a
 * lifecycle so that onCreate runs before any method that touches billingClient.
 */
class SalemBillingClient6 private constructor(private val app: Application) :
    DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    // singleton
    companion object {
        private const val TAG = "SALEM_BILLING6"

        /**
         * Volatile makes the write in getInstance visible to other threads, so the unlocked first
         * read never sees a half-published instance.
         */
        @Volatile
        var INSTANCE: SalemBillingClient6? = null

        /**
         * Double-checked locking: the first read skips the lock once an instance exists, and the
         * second read inside synchronized stops two threads that both saw null from building two
         * clients. The app argument is used only by the first call; later calls ignore it.
         */
        @JvmStatic
        /* Singleton */
        fun getInstance(app: Application) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SalemBillingClient6(app).also { INSTANCE = it }
            }
    }

    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException. Each onCreate call replaces it with a newly built
     * client.
     */
    private lateinit var billingClient: BillingClient
    /**
     * queryProductsDetails fills this cache with addAll, and nothing in this class clears it, so
     * each successful query appends. launchBillingFlow and processPurchases search it with
     * firstOrNull, so the first entry with a matching productId wins.
     */
    private val _productDetailsList = mutableListOf<ProductDetails>()


    /* Live-data holders */
    private val _acknowledgePurchase = MutableLiveData<Purchase>()
    private val _consumedPurchase = MutableLiveData<Purchase>()
    /**
     * Posted by queryPurchases for INAPP only when the result list is non-empty. An empty result
     * leaves the previous value in place.
     */
    private val _ownedProducts = MutableLiveData<List<Purchase>>()
    /**
     * Same rule as ownedProducts, for SUBS queries.
     */
    private val _activeSubscriptions = MutableLiveData<List<Purchase>>()
    /**
     * Posted on every OK history result for INAPP, including an empty list.
     */
    private val _purchaseHistoryRecords = MutableLiveData<List<PurchaseHistoryRecord>>()
    private val _subscriptionHistoryRecords = MutableLiveData<List<PurchaseHistoryRecord>>()
    /**
     * Set to true for an OK purchase update and to false for every other response code. It is
     * posted before acknowledgement starts.
     */
    private val purchaseSuccessEvent = MutableLiveData<Boolean>()

    /* Database reference */
    private val billingDatabase: BillingDatabase by lazy {
        // Lazy, so the database is opened on first DAO use. In this class that happens only inside
        // the save coroutines on the IO dispatcher.
        BillingDatabase.getDatabase(this@SalemBillingClient6.app)
    }
    /**
     * Internal so other classes in the module can read history records. Like the other DAO fields,
     * it resolves through the lazy billingDatabase.
     */
    internal val historyRecordDao: HistoryRecordDao by lazy {
        this@SalemBillingClient6.billingDatabase.historyRecordDao()
    }
    private val purchaseRecordDao: PurchaseRecordDao by lazy {
        this@SalemBillingClient6.billingDatabase.purchaseRecordDao()
    }

    /**
     * Starts false and is set to true only when a product-details query returns a non-empty list.
     * No code here sets it back to false.
     */
    val isReadyToBuy = MutableLiveData(false)


    /* Live-data for external listeners */
    val acknowledgePurchase: LiveData<Purchase> get() = _acknowledgePurchase
    val consumedPurchase: LiveData<Purchase> get() = _consumedPurchase
    /**
     * Each getter returns the private MutableLiveData as read-only LiveData, so only this class
     * can post values.
     */
    val ownedProducts: LiveData<List<Purchase>> get() = _ownedProducts
    val activeSubscriptions: LiveData<List<Purchase>> get() = _activeSubscriptions
    val purchaseHistoryRecords: LiveData<List<PurchaseHistoryRecord>> get() = _purchaseHistoryRecords
    val subscriptionHistoryRecords: LiveData<List<PurchaseHistoryRecord>> get() = _subscriptionHistoryRecords
    val onPurchaseSuccessEvent: LiveData<Boolean> get() = purchaseSuccessEvent

    /***
     * LifecycleObserver
     *****************************************************************/
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        /*
        * If you are planning to recreate a BillingClient instance after calling
        * BillingClient#endConnection() (for example, if you lost connection and want to reconnect),
        * the recommended way is to create a new BillingClient instance.*/
        billingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enablePendingPurchases() // Required and used for one time purchase
            .build()

        /* Don't call startConnection again if already connected */
        if (!billingClient.isReady) {
            // The client was just built above, so it is not connected yet. startConnection reports
            // back to onBillingSetupFinished or onBillingServiceDisconnected on this instance.
            Log.d(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this)
        }
    }

    /**
     * Refreshes purchases and history, but not product details, and only if the connection is up.
     * On the first resume setup may still be pending; in that case onBillingSetupFinished runs the
     * same queries.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        if (billingClient.isReady) {
            // A new scope is created on each call and is not tied to the lifecycle. The four calls
            // run in order, but each returns as soon as its async query is enqueued, so the
            // results can arrive in any order.
            CoroutineScope(Dispatchers.IO).launch {
                queryPurchases(BillingClient.ProductType.INAPP)
                queryPurchases(BillingClient.ProductType.SUBS)
                queryPurchaseHistory(BillingClient.ProductType.INAPP)
                queryPurchaseHistory(BillingClient.ProductType.SUBS)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Log.d(TAG, "DefaultLifecycleObserver: ON_DESTROY")
        // The boolean resource decides whether destroy ends the connection. When it is true, the
        // client stays connected after the owner is destroyed.
        val isAutomaticDisconnectionDisable =
            app.resources.getBoolean(R.bool.disable_automatic_disconnection)
        Log.d(TAG, "isAutomaticDisconnectionDisable: $isAutomaticDisconnectionDisable")
        // After endConnection this client cannot reconnect, which is why onCreate always builds a
        // fresh client instead of reusing this one.
        if (billingClient.isReady) {
            if (!isAutomaticDisconnectionDisable) {
                Log.d(TAG, "BillingClient can only be used once -- closing connection")
                // BillingClient can only be used once.
                // After calling endConnection(), we must create a new BillingClient.
                billingClient.endConnection()
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Log.d(TAG, "DefaultLifecycleObserver: ON_START")
        // Posts null to acknowledgePurchase, so an observer that attaches afterward receives null
        // instead of an earlier acknowledged purchase.
        resetObservables()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        Log.d(TAG, "DefaultLifecycleObserver: ON_PAUSE")
        // Same clearing as onStart. Because postValue is asynchronous, the null lands on the main
        // thread after this method returns.
        resetObservables()
    }
    /**********************************************************************/


    /**
     * Implement PurchasesUpdatedListener
     * */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // The client calls this through setListener(this), with the outcome of a purchase flow.
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage")

        when (responseCode) {
            /* Purchase success */
            BillingClient.BillingResponseCode.OK -> {
                // True is posted before acknowledgement, so observers see success even if
                // acknowledgePurchase later fails.
                purchaseSuccessEvent.postValue(true)
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list")
                    // processPurchases ignores null, so a null list with an OK code only logs.
                    processPurchases(null)
                } else {
                    processPurchases(purchases)
                }
            }

            /* Purchase failed always udate PurchaseResult, for internal handling */
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                // DEVELOPER_ERROR, USER_CANCELED, ITEM_ALREADY_OWNED and the else branch all post
                // false; they differ only in what they log.
                purchaseSuccessEvent.postValue(false)
                Log.e(
                    TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The product ID must match and the APK you " +
                            "are using must be signed with release keys."
                )
            }
            /* Purchase canceled */
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                purchaseSuccessEvent.postValue(false)
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
            }
            /* User already owns the item */
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                purchaseSuccessEvent.postValue(false)
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
            }

            else -> {
                /* Purchase error always udate PurchaseResult, for internal handling */
                purchaseSuccessEvent.postValue(false)
            }
        }
    }

    /**
     * Implement BillingClientStateListener
     * */
    override fun onBillingServiceDisconnected() {
        // Only logs. This class does not reconnect, so later calls on the client return non-OK
        // results until the next onCreate builds a new client.
        Log.d(TAG, "Service disconnected")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only an OK setup starts the queries. Any other code is logged and nothing else happens.
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                /* The BillingClient is ready. You can query purchases here. */
                CoroutineScope(Dispatchers.IO).launch {
                    // Runs the six queries in order. Product details come last and are queried for
                    // INAPP then SUBS, each appending to the same cache.
                    queryPurchases(BillingClient.ProductType.INAPP)
                    queryPurchases(BillingClient.ProductType.SUBS)
                    queryPurchaseHistory(BillingClient.ProductType.INAPP)
                    queryPurchaseHistory(BillingClient.ProductType.SUBS)
                    queryProductsDetails(BillingClient.ProductType.INAPP)
                    queryProductsDetails(BillingClient.ProductType.SUBS)
                }
            }
        }
    }



    /**
     * Query ProductDetails
     *
     * These IDs must match the ones defined in Google Play console.
     * ProductDetails list is cached into productDetailsList holder
     * */
    private suspend fun queryProductsDetails(@BillingClient.ProductType productType: String = BillingClient.ProductType.INAPP) {
        // Product IDs come from string-array resources. Any type other than INAPP reads the
        // subscription array.
        val productsIDList: List<String> =
            if (productType == BillingClient.ProductType.INAPP)
                app.resources.getStringArray(R.array.in_app_products).toList()
            else app.resources.getStringArray(R.array.in_app_subscriptions).toList()

        /* Build product list before query */
        val productList: ArrayList<QueryProductDetailsParams.Product> = arrayListOf()
        for (productId: String in productsIDList) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            )
        }

        // An empty resource array returns here, so no query is made and isReadyToBuy keeps its
        // value.
        if (productList.isEmpty()) {
            Log.w(TAG, "onProductDetails: Product lst cannot be empty")
            return
        }

        /* Build ProductDetails query */
        val params = QueryProductDetailsParams.newBuilder()
        params.setProductList(productList)

        // queryProductDetails is the suspending billing-ktx extension. The caller is already on
        // IO, so withContext only confirms the dispatcher.
        val productDetailsResult: ProductDetailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(params.build())
        }

        Log.d(TAG, productDetailsResult.billingResult.toString())

        /* Process the result */
        when (productDetailsResult.billingResult.responseCode) {

            BillingClient.BillingResponseCode.OK -> {
                Log.d(TAG, productDetailsResult.productDetailsList.toString())
                // Only a non-empty list is cached. For example, two INAPP details followed by one
                // SUBS detail give a cache size of 3, and isReadyToBuy is posted true twice.
                if (productDetailsResult.productDetailsList?.isNotEmpty() == true) {
                    _productDetailsList.addAll(productDetailsResult.productDetailsList!!)
                    Log.d(TAG, "Details count -> ${_productDetailsList.size}")
                    isReadyToBuy.postValue(true)
                }

            }

            // These codes and the group below are only logged, at different levels. A code in
            // neither group falls through with no action.
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {

                Log.d(
                    TAG, "onProductDetailsResponse: " +
                            "${productDetailsResult.billingResult.responseCode} " +
                            productDetailsResult.billingResult.debugMessage
                )
            }

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ERROR -> {

                Log.e(
                    TAG, "onProductDetailsResponse: " +
                            "${productDetailsResult.billingResult.responseCode} " +
                            productDetailsResult.billingResult.debugMessage
                )
            }
        }
    }

    /**
     * Find productId in the [ProductDetails] and call launchBillingFlow()
     * */
    fun launchBillingFlow(activity: Activity, productId: String) {
        /* Lookup product ID */
        val details: ProductDetails? = _productDetailsList.firstOrNull {
            it.productId == productId
        }

        // If productId is not cached (details not loaded yet, or the ID is absent from the
        // resource arrays), the method returns silently without launching anything. Checking
        // isReadyToBuy first avoids this.
        if (details != null) {

            // One ProductDetailsParams per flow, so each launch buys exactly one product.
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .setOfferToken("")
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()


            Log.i(TAG, "launchBillingFlow: productId: $productId")
            // The returned result only says whether the flow was shown. The purchase outcome
            // arrives later in onPurchasesUpdated.
            val billingResult =
                billingClient.launchBillingFlow(activity, billingFlowParams)

            Log.d(
                TAG,
                "launchBillingFlow: BillingResponse ${billingResult.responseCode} ${billingResult.debugMessage}"
            )
        }
    }

    /**
     * Acknowledge purchased items that are not acknowledged yet
     */
    private fun processPurchases(purchases: List<Purchase>?) {

        // A null list does nothing. Only PURCHASED items that are not yet acknowledged are
        // handled, so PENDING and already-acknowledged purchases are skipped.
        purchases?.let { list ->

            for (purchase in list) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    !purchase.isAcknowledged
                ) {

                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()

                    // Acknowledgement is async. On OK it sends a notification and posts the
                    // purchase; any other result is dropped without a log.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                        val responseCode = billingResult.responseCode
                        if (responseCode == BillingClient.BillingResponseCode.OK) {

                            Log.d(TAG, "Item acknowledged: $purchase")

                            val context = app.applicationContext
                            /* Try sending a purchase success notification */
                            val billingNotification = BillingNotification(context)

                            // The title is found by the purchase's first product ID. If that ID's
                            // details are not cached, sendNotification receives null.
                            val productDetails = _productDetailsList.firstOrNull() {
                                it.productId == purchase.products[0]
                            }

                            billingNotification.sendNotification(productDetails?.title)

                            _acknowledgePurchase.postValue(purchase)
                        }
                    }
                }
            }
        }
    }

    /**
     * Consume consumable purchase.
     * */
    fun consumePurchase(purchase: Purchase) {

        // Reads products[0], so the purchase must carry at least one product ID.
        Log.d(TAG, "consuming: ${purchase.products[0]}")

        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        // On OK the purchase is posted and saved with isConsumed true and isActive false. On
        // failure nothing is posted or saved.
        billingClient.consumeAsync(consumeParams) { billingResult,  purchaseToken ->

            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                /* Handle the success of the consume operation. */
                Log.d(TAG, "Item was consumed: $purchaseToken")
                _consumedPurchase.postValue(purchase)

                /**
                 * Save the consumed purchase in the database for
                 * future verification if needed.
                 * Never use locally saved values for verifying critical
                 * content. Use server verified live data instead.
                 */
                savePurchaseRecord(purchase, true, false)
            }
        }
    }

    /**
     * Query Google for owned purchases of the given product type */
    suspend fun queryPurchases(@BillingClient.ProductType productType: String = BillingClient.ProductType.INAPP) {

        /* Build the queryPurchase param handler for either in-app,
        * subscription or both
        * */
        val params = QueryPurchasesParams.newBuilder()
        // Suspend in signature only: the method returns once queryPurchasesAsync is enqueued, and
        // results are handled in the callback. Non-OK results are ignored.
        params.setProductType(productType)

        billingClient.queryPurchasesAsync(params.build()) { billingResult, purchaseList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A non-empty list is posted to the LiveData for its type and saved. An empty list
                // calls processPurchases(null), which does nothing, so the LiveData keeps its old
                // value.
                if (purchaseList.size >= 1) {
                    Log.d(TAG, "queryPurchases $productType: $purchaseList")
                    if (productType == BillingClient.ProductType.INAPP) {
                        _ownedProducts.postValue(purchaseList)

                    } else if (productType == BillingClient.ProductType.SUBS) {
                        _activeSubscriptions.postValue(purchaseList)
                    }
                    // Saved with the defaults isConsumed false and isActive true.
                    savePurchaseRecords(purchaseList)
                } else {
                    Log.d(TAG, "queryPurchases $productType: null purchase result")
                    processPurchases(null)
                }
            }
        }
    }


    /**
     * Query Google Play Billing for the purchase history of the given
     * product type and save it locally.
     * */
    suspend fun queryPurchaseHistory(@BillingClient.ProductType productType: String = BillingClient.ProductType.INAPP)
    {
        /* Build the queryPurchaseHistory param handler for either in-app,
        * subscription or both
        * */
        val params = QueryPurchaseHistoryParams.newBuilder()
        params.setProductType(productType)

        // Like queryPurchases, this returns before results arrive. Only OK results are posted and
        // saved, and an empty list is still posted.
        billingClient.queryPurchaseHistoryAsync(params.build()) { billingResult, purchaseList ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "queryPurchasesHistory: $purchaseList")

                if (productType == BillingClient.ProductType.INAPP) {
                    _purchaseHistoryRecords.postValue(purchaseList)
                } else if (productType == BillingClient.ProductType.SUBS) {
                    _subscriptionHistoryRecords.postValue(purchaseList)
                }

                saveHistoryRecords(purchaseList)
            }
        }
    }

    fun resetObservables() {
        // Public so callers can clear the last acknowledged purchase outside the lifecycle
        // callbacks as well.
        _acknowledgePurchase.postValue(null)
    }

    /** Database operations **/
    /**
     * Save the purchase history records in the database for
     * future verification if needed.
     * Never use locally saved values for verifying critical
     * content. Use server verified live data instead.
     */
    private fun saveHistoryRecords(historyRecords: List<PurchaseHistoryRecord>?) {
        // Launches a detached IO coroutine whose block is built from the records and this client,
        // so the caller does not wait for the save.
        CoroutineScope(Dispatchers.IO).launch(block = SalemBillingClient6SaveHistoryRecordsClosure(historyRecords, this@SalemBillingClient6))
    }

    /**
     * Save the purchases in the database for future verification
     * if needed.
     * Never use locally saved values for verifying critical
     * content. Use server verified live data instead.
     */
    private fun savePurchaseRecords(purchases: List<Purchase>?) {
        // A null list saves nothing. Each purchase is saved in its own coroutine, so records may
        // be written in any order.
        purchases?.forEach {purchase ->
            savePurchaseRecord(purchase)
        }
    }

    /**
     * Save the purchase in the database for future verification
     * if needed.
     * Never use locally saved values for verifying critical
     * content. Use server verified live data instead.
     */
    private fun savePurchaseRecord(purchase: Purchase, isConsumed:Boolean = false, isActive:Boolean = true) {
        // Looks up the record by purchase token: an unknown token is inserted with id 0, and a
        // known token is updated under its stored id. For example, queryPurchases saves token T by
        // insertion; a later consumePurchase(T) finds it and updates it with isConsumed true and
        // isActive false.
        CoroutineScope(Dispatchers.IO).launch {
            val previouslySavedPurchase = purchaseRecordDao.getByToken(purchase.purchaseToken)
            // Converter turns the whole purchase into the jsonString field. productIDs keeps only
            // the first product ID.
            val converter = Converter<Purchase>()

            if (previouslySavedPurchase == null) {
                purchaseRecordDao.save(
                    purchaseRecord = PurchaseRecord(
                        id = 0,
                        purchaseToken = purchase.purchaseToken,
                        productIDs = purchase.products[0],
                        isAcknowledged = purchase.isAcknowledged,
                        isConsumed = false,
                        isActive = isActive,
                        purchaseTime = purchase.purchaseTime,
                        jsonString = converter.toJson(purchase)
                    )
                )
            } else {
                updatePurchaseRecord(
                    purchaseRecord = PurchaseRecord(
                        id = previouslySavedPurchase.id,
                        purchaseToken = purchase.purchaseToken,
                        productIDs = purchase.products[0],
                        isAcknowledged = purchase.isAcknowledged,
                        isConsumed = isConsumed,
                        isActive = isActive,
                        purchaseTime = purchase.purchaseTime,
                        jsonString = converter.toJson(purchase)
                    )
                )
            }
        }
    }

    /**
     * Starts yet another coroutine, so the update may finish after the savePurchaseRecord
     * coroutine that called it has ended.
     */
    private fun updatePurchaseRecord(purchaseRecord: PurchaseRecord) {
        CoroutineScope(Dispatchers.IO).launch {
            purchaseRecordDao.update(purchaseRecord)
        }
    }
}
