package com.dorrerex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;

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
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertFalse(InterstitialHelper.getInstance().isAdInstanceRunning());
    }

    @Test
    public void bannerFromLayoutAttributesLoadsAndReportsNoFill() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, "/0000000/dailybible/banner")
                .addAttribute(R.attr.adSize, "BANNER")
                .addAttribute(R.attr.screenName, "DailyVerse")
                .build();
        SalemAdsView view = new SalemAdsView(RuntimeEnvironment.getApplication(), attrs);
        int[] failure = {-1};
        view.setSalemAdListener(new SalemAdsView.SalemAdListener() {
            public void onAdClosed() {}
            public void onAdFailedToLoad(LoadAdError e) { failure[0] = e.getCode(); }
            public void onAdOpened() {}
            public void onAdLoaded() {}
            public void onAdClicked() {}
            public void onAdImpression() {}
        });
        assertEquals(1, view.getChildCount());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, failure[0]);
        assertEquals("No fill", SalemAdUtils.getErrorReason(failure[0]));
    }
}
