/*
 * Runs in-app billing for the support and no-ads purchases and decides when to nudge the user
 * toward them. init starts the IabHelper setup, and only a successful setup triggers the inventory
 * query. The inventory listener then stores the inventory, recomputes the premium flag, consumes
 * donation purchases and calls checkInventory. checkInventory counts uses in the "don" preferences
 * and, once the stored thresholds are met, opens either Util's support screen or a dialog offering
 * one configured SKU. close disposes the helper and clears the shared handler, which also stops
 * any later delayed dialog.
 */
package bellanix.dailybible;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.dorrerex.analytics.FacebookAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bellanix.dailybible.util.IabHelper;
import bellanix.dailybible.util.IabResult;
import bellanix.dailybible.util.Inventory;
import bellanix.dailybible.util.Purchase;

public class DHandler implements DInterface {
    /**
     * Activity used for purchase flows, preferences and dialogs; only init sets it, so those paths
     * need init to have run first.
     */
    Activity context;
    /**
     * Becomes true only inside a successful setup callback and is never reset; a failed setup
     * keeps showSupport and isAvailable off.
     */
    boolean success;
    private IabHelper mHelper;
    private FacebookAnalytics mAnalytics;
    /**
     * Stays null until a query succeeds, which keeps checkInventory from doing anything before
     * then.
     */
    private Inventory inventory;
    /**
     * Shared by every DHandler: each constructor replaces it with a Handler on the constructing
     * thread's looper, and close sets it to null.
     */
    static Handler handler;
    static DHandler dHandler;

    public DHandler() {
        handler = new Handler();
    }

    public void init(Activity c) {
        context = c;
        try {
            // An analytics failure is only printed; mAnalytics then stays null and showSupport
            // skips its logging.
            mAnalytics = FacebookAnalytics.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mHelper = new IabHelper(c, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            mHelper.enableDebugLogging(false);
            // Setup is asynchronous and its exceptions are swallowed, so any failure here simply
            // leaves success false and billing unavailable.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult iabResult) {
                    try {
                        if (!iabResult.isSuccess()) {
                            return;
                        } else {
                            success = true;
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void close() {
        try {
            // If mHelper is already null, the NullPointerException is swallowed before handler is
            // cleared.
            mHelper.dispose();
            mHelper = null;
            handler = null;
        } catch (Exception e) {
        }
    }

    @Override
    public IabHelper getIabHelper() {
        return mHelper;
    }

    @Override
    public void validateInventory() {
        // Re-runs the same inventory listener, so premium state, donation consumption and the
        // checkInventory use count all update again; a query already in flight makes this a
        // printed no-op.
        if (mHelper != null) {
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return success && mHelper != null;
    }

    @Override
    public void showSupport(String s, boolean subscription) {
        // Request code 778 is shared with the dialog in checkInventory, and the result comes back
        // to mPurchaseFinishedListener.
        if (mHelper != null && success) {
            try {
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("Item", s);
                if (subscription) {
                    eventParams.put("Type", "Sub");
                    mHelper.launchSubscriptionPurchaseFlow(context, s, 778, mPurchaseFinishedListener);
                } else {
                    eventParams.put("Type", "Once");
                    mHelper.launchPurchaseFlow(context, s, 778, mPurchaseFinishedListener);
                }
                if (mAnalytics != null) {
                    try {
                        // The prefix is joined directly to the SKU, so SKU "sup_x" logs the event
                        // "SupportActionsup_x".
                        mAnalytics.logEvent("SupportAction" + eventParams.get("Item"));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                Log.e("DAILY_BIBLE", e.getMessage());
            }
        }
    }

    /**
     * Runs after each query from init or validateInventory; a failed query leaves inventory and
     * the premium flag untouched and skips checkInventory.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Is it a failure?
            if (result.isFailure()) {
                return;
            }
            try {
                inventory = inv;

                // Premium if the no-ads SKU or any SKU in the three-level Util.optionSKUArrays
                // table is owned.
                boolean removeAds = false;
                if (inv.hasPurchase("sup_no_ads_support")) {
                    removeAds = true;
                }
                if (!removeAds) {
                    for (String[][] s2 : Util.optionSKUArrays) {
                        for (String[] s3 : s2) {
                            for (String s : s3) {
                                if (inv.hasPurchase(s)) {
                                    removeAds = true;
                                }
                            }
                        }
                    }
                }

                // consume donations
                List<Purchase> list = new ArrayList();
                // Owned donation SKUs are gathered and consumed, and consumeAsync is called even
                // when the list is empty.
                for (String sku : Util.consumableDonationsSKUArray) {
                    if (inv.hasPurchase(sku)) {
                        list.add(inv.getPurchase(sku));
                    }
                }
                mHelper.consumeAsync(list, mConsumeMultiFinishedListener);

                // Recomputed on every query, so premium turns off again if no qualifying purchase
                // is in the inventory.
                Util.setPremiumAccount(context, removeAds);
                checkInventory();
            } catch (Exception e) {
            }
        }
    };


    /**
     * Results of consuming donations are ignored.
     */
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

        }
    };

    /**
     * Only the no-ads SKU turns premium on here; other SKUs bought through showSupport count only
     * after the next inventory query.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            if (result.isFailure()) {
                return;
            }
            if (purchase.getSku().equals("sup_no_ads_support")) {
                Util.setPremiumAccount(context, true);
            }
        }
    };

    /**
     * Each successful inventory query counts as one use. Prompts begin at DBase.days uses (never,
     * if no threshold is stored), and each later prompt waits DBase.interval uses after the last.
     */
    void checkInventory() {
        // nothing to check until billing is set up and the inventory is loaded
        System.out.println("AIB success : " + success + inventory);
        if (mHelper == null || !success || inventory == null)
            return;
        SharedPreferences sp = context.getSharedPreferences("don",
                Context.MODE_PRIVATE);
        int useCount = sp.getInt(DBase.used, 0);
        SharedPreferences.Editor editor = sp.edit();
        useCount++;
        editor.putInt(DBase.used, useCount);
        // Example: with days 5, use 4 only saves the count; from use 5 the prompt logic runs.
        int days = sp.getInt(DBase.days, -1);
        if (days == -1 || useCount < days) {
            editor.commit();
            return;
        }
        String skuString = sp.getString(DBase.sku, "none");
        // "<show>" opens Util's support screen and buys the chosen SKU as a one-time purchase;
        // "none" offers nothing; any other value is a SKU offered in a dialog.
        if (skuString.equals("<show>")) {
            // show donate ui
            int shown = sp.getInt(DBase.lastshown, -1);
            // Example with the default interval of 90: last shown at use 10, now use 100, and 100
            // - 10 = 90, so it shows and lastshown becomes 100.
            if (shown == -1
                    || useCount - shown >= sp.getInt(DBase.interval, 90)) {
                Util.showSupport(context, null, null, null, sku -> showSupport(sku, false));
                editor.putInt(DBase.lastshown, useCount);
            }
        } else if (skuString.equals("none")) {
            // nothing to offer
        } else {
            // If the offered SKU is already owned, no dialog is shown and lastshown stays as it
            // was.
            if (!inventory.hasPurchase(skuString)) {
                int shown = sp.getInt(DBase.lastshown, -1);
                if (shown == -1
                        || useCount - shown >= sp.getInt(DBase.interval, 60)) {
                    String details = sp.getString(DBase.details, "");
                    // Details of length zero or one give no dialog and no lastshown update, so the
                    // check repeats on the next use.
                    if (details.length() > 1) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setMessage(details)
                                .setCancelable(false)
                                .setTitle(R.string.app_name)
                                .setPositiveButton(
                                        sp.getString(DBase.btn1, "Yes"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                // show support
                                                try {
                                                    // The listener passed here ignores the result, so
                                                    // nothing in this path reacts to the purchase
                                                    // outcome.
                                                    mHelper.launchPurchaseFlow(
                                                            context,
                                                            skuString, 778,
                                                            new IabHelper.OnIabPurchaseFinishedListener() {
                                                                @Override
                                                                public void onIabPurchaseFinished(IabResult result, Purchase info) {

                                                                }
                                                            });
                                                } catch (Exception e) {
                                                }
                                                dialog.cancel();
                                            }
                                        })
                                .setNegativeButton(
                                        sp.getString(DBase.btn2, "No"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });
                        // Recorded before the dialog appears, so the interval counts from here
                        // even if the delayed show fails.
                        editor.putInt(DBase.lastshown, useCount);
                        // Shown one second later on the handler's thread; after close the handler
                        // is null and the dialog is dropped, though lastshown is still saved.
                        if ( handler != null) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        builder.create().show();
                                    } catch (Exception e) {
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
            }
        }
        // This one commit saves the incremented count and any new lastshown for every path past
        // the threshold check.
        editor.commit();
    }
}
