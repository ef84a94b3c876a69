/* Stand-in for Play Billing (the served 8.0.0 lacks the calls the code makes): a store that answers unpaid. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> products;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    private final boolean acknowledged;

    /**
     * Play Billing builds a Purchase from its JSON and signature; this stub takes the fields
     * directly.
     */
    Purchase(List<String> products, String purchaseToken, long purchaseTime, int purchaseState, boolean acknowledged) {
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() { return products; }

    public String getPurchaseToken() { return purchaseToken; }

    public long getPurchaseTime() { return purchaseTime; }

    public int getPurchaseState() { return purchaseState; }

    public boolean isAcknowledged() { return acknowledged; }
}
