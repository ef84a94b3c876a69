/* Stand-in for Play Billing (the served 8.0.0 lacks the calls the code makes): a store that answers unpaid. */
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final List<String> products;
    private final String purchaseToken;
    private final long purchaseTime;

    PurchaseHistoryRecord(List<String> products, String purchaseToken, long purchaseTime) {
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() { return products; }

    public String getPurchaseToken() { return purchaseToken; }

    public long getPurchaseTime() { return purchaseTime; }
}
