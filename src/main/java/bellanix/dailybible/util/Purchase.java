package bellanix.dailybible.util;

/**
 * One in-app purchase as the billing service reports it.
 */
public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() { return mSku; }
}
