/*
 * Robolectric tests of the ad screens and the in-layout banner when no ad is served. Each test
 * starts an ad, runs the main looper so the queued no-fill answer arrives, and then checks how the
 * code reacts. The interstitial activity must finish with RESULT_OK and leave its helper idle. The
 * native activity must finish. The banner must report ERROR_CODE_NO_FILL with a readable reason.
 */
package com.dorrerex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import bellanix.dailybible.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

@RunWith(AppTestRunner.class)
public class AdsTest {

    @Test
    public void adsActivityFinishesWhenNoAdIsServed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdsActivity.class)
                .putExtra(AdsActivity.AD_UNIT_EXTRA, "/0000000/dailybible/interstitial_main");
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class, intent).setup().get();
        // Runs every task queued on the paused main looper, so posted ad callbacks run before the
        // assertions.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // InterstitialHelper is shared through getInstance, so this checks that the no-fill path
        // cleared its running flag.
        assertFalse(InterstitialHelper.getInstance().isAdInstanceRunning());
    }

    @Test
    public void nativeAdsActivityClosesWhenNoAdIsServed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeAdsActivity.class)
                .putExtra(NativeAdsActivity.AD_UNIT_EXTRA, "/0000000/dailybible/native_main");
        NativeAdsActivity activity = Robolectric.buildActivity(NativeAdsActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerInALayoutInflatesLoadsAndReportsNoFill() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(bellanix.dailybible.R.layout.devotion_ad_list_item, null);
        SalemAdsView view = row.findViewById(bellanix.dailybible.R.id.adView);
        // A one-slot array lets the anonymous listener write the code; -1 means no failure has
        // been reported yet.
        int[] failure = {-1};
        view.setSalemAdListener(new SalemAdsView.SalemAdListener() {
            public void onAdClosed() {}
            public void onAdFailedToLoad(LoadAdError e) { failure[0] = e.getCode(); }
            public void onAdOpened() {}
            public void onAdLoaded() {}
            public void onAdClicked() {}
            public void onAdImpression() {}
        });
        // Before the looper runs, the banner already holds one child view, so inflation alone
        // builds its content.
        assertEquals(1, view.getChildCount());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, failure[0]);
        assertEquals("No fill", SalemAdUtils.getErrorReason(failure[0]));
    }
}
