/*
 * Drives SalemBillingClient6 and SalemBillingViewModel against a store that answers unpaid. The
 * client, registered as a lifecycle observer, connects as the activity is set up. A purchase flow
 * for sup_no_ads_support must then report failure, post no acknowledgement and leave the user not
 * premium.
 */
package com.dorrerex.billing_android_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import bellanix.dailybible.AppTestRunner;
import bellanix.dailybible.Loop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class SalemBillingClient6Test {

    @Test
    public void connectsAndAPurchaseFlowLeavesTheUserUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SalemBillingClient6 client = SalemBillingClient6.getInstance(app);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.getLifecycle().addObserver(client);
        controller.setup();
        SalemBillingViewModel model = new ViewModelProvider(activity, new SalemBillingViewModelFactory(app))
                .get(SalemBillingViewModel.class);

        // Waits up to 10000 for the connection to report ready before a purchase is attempted.
        assertTrue(Loop.until(() -> Boolean.TRUE.equals(client.isReadyToBuy().getValue()), 10000));
        Boolean[] success = {null};
        // The one-slot array starts as null, so the wait below can tell "no answer yet" apart from
        // a false answer.
        model.getOnPurchaseSuccessEvent().observe(activity, value -> success[0] = value);
        model.launchBillingFlow(activity, "sup_no_ads_support");
        assertTrue(Loop.until(() -> success[0] != null, 10000));
        assertFalse(success[0]);
        assertEquals(null, model.getOnAcknowledgePurchaseEvent().getValue());
        assertFalse(model.isPremiumAsync());
    }
}
