/*
 * Implements DInterface with every operation empty: it has no billing helper, is never available
 * and ignores support requests and inventory checks.
 */
package bellanix.dailybible;

import android.app.Activity;

import bellanix.dailybible.util.IabHelper;

class OldDImpl implements DInterface {
    @Override
    public void init(Activity context) {

    }

    @Override
    public void close() {

    }

    @Override
    public IabHelper getIabHelper() {
        return null;
    }

    @Override
    public void showSupport(String sku, boolean isSubscription) {

    }

    @Override
    public void validateInventory() {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
