/*
 * Stand-in for Play Billing (the served 8.0.0 lacks the history calls the code makes): a store that answers unpaid.
 * It connects, describes any product asked for (title = product id), owns no purchase and has no purchase history;
 * a purchase flow ends with USER_CANCELED and no purchase. Listeners are called on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Unlike Play Billing, which binds to the Play Store service and can fail or disconnect,
        // this stub marks itself ready at once and always reports OK; it never calls
        // onBillingServiceDisconnected.
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() { ready = false; }

    /** The answer to a call: OK when connected, else SERVICE_DISCONNECTED. */
    private BillingResult result(int okCode) {
        return ready ? new BillingResult(okCode, "stand-in") : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult r = result(BillingResponseCode.OK);
        main.post(() -> responseListener.onQueryPurchasesResponse(r, new ArrayList<>()));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        BillingResult r = result(BillingResponseCode.OK);
        main.post(() -> responseListener.onPurchaseHistoryResponse(r, new ArrayList<>()));
    }

    /** Details for each product asked for (the ktx queryProductDetails answers from here). */
    List<ProductDetails> productDetails(QueryProductDetailsParams params) {
        if (!ready) return Collections.emptyList();
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) details.add(new ProductDetails(p.productId, p.productType));
        return details;
    }

    BillingResult productDetailsResult() { return result(BillingResponseCode.OK); }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = result(BillingResponseCode.OK);
        if (r.getResponseCode() == BillingResponseCode.OK) {
            // Play Billing opens the purchase screen; this stub shows nothing and always reports
            // USER_CANCELED with a null purchase list.
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "no purchase"), null));
        }
        return r;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // The stub never acknowledges: when connected it always answers ITEM_NOT_OWNED.
        BillingResult r = result(BillingResponseCode.ITEM_NOT_OWNED);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(r));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult r = result(BillingResponseCode.ITEM_NOT_OWNED);
        main.post(() -> responseListener.onConsumeResponse(r, params.purchaseToken));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }
}
