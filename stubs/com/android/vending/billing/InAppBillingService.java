/*
 * Stand-in for Google Play's in-app billing v3 service (the service the old IabHelper binds to). It cannot be had
 * here: this stand-in reports billing as unavailable for every request, so the user stays unpaid.
 */
package com.android.vending.billing;

public final class InAppBillingService {
    /** The service's answer when billing is not available (BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE). */
    public static final int BILLING_UNAVAILABLE = 3;

    private InAppBillingService() {}

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }
}
