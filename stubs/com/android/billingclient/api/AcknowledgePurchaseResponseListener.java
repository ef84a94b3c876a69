/* Stand-in for Play Billing (the served 8.0.0 lacks the calls the code makes): a store that answers unpaid. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
