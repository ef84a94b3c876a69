/*
 * Contract for the billing and support component, implemented by DHandler and OldDImpl and handed
 * out by DHandlerFactory.
 */
package bellanix.dailybible;

import android.app.Activity;

import bellanix.dailybible.util.IabHelper;

public interface DInterface {
    void init(Activity context);
    void close();

    IabHelper getIabHelper();
    void showSupport(String sku, boolean isSubscription);
    void validateInventory();
    boolean isAvailable();
}
