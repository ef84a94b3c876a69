package bellanix.dailybible.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the billing service reported for this user, by SKU.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
