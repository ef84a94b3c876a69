/*
 * Puts billing calls behind a setup step. startSetup records whether billing v3 in-app is
 * supported, and checkSetupDone makes the inventory, purchase and consume calls throw until setup
 * has succeeded. A purchase launch only stores its request code and listener. handleActivityResult
 * later matches the code, clears the listener and reports the purchase as not completed. Inventory
 * queries answer at once with an empty Inventory, consumes hand the purchases back with no
 * results, and dispose drops the context and listener and resets the setup flag.
 */
package bellanix.dailybible.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

/**
 * Talks to Play's in-app billing v3 service. Setup asks the service whether in-app billing is supported and
 * reports the result to the listener; the other calls need a successful setup.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    boolean mDebugLog = false;
    boolean mSetupDone = false;
    boolean mDisposed = false;
    boolean mAsyncInProgress = false;
    Context mContext;
    String mSignatureBase64;
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeMultiFinishedListener { void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results); }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context so the helper does not hold on to a calling Activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup runs once: a second call after success throws, while a failed setup may be
        // retried.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        int response = InAppBillingService.isBillingSupported(3, mContext.getPackageName(), "inapp");
        // Only response 0 counts as set up; the listener receives the raw response code either
        // way.
        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
        if (mDebugLog) Log.d("IabHelper", "setup: response " + response);
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(response,
                    mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
        }
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
        // After dispose the helper cannot be set up again, because startSetup reads the package
        // name from this context, which is now null.
        mContext = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        if (mAsyncInProgress) throw new IabAsyncInProgressException("Another async operation is in progress.");
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory());
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        // Nothing is started here; the code and listener wait for handleActivityResult, and a
        // second launch overwrites the first listener.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, requestCode, listener);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving with no pending purchase, is left to
        // the caller and returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before the callback, so a repeated result for the same code
        // returns false instead of reporting twice.
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed."), null);
        return true;
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        // The results list is empty, so no purchase gets a result of its own.
        listener.onConsumeMultiFinished(purchases, new java.util.ArrayList<IabResult>());
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
}
