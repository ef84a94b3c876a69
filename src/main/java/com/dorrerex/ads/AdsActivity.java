/*
 * Runs one interstitial ad screen that is started with an ad unit id and an optional content URL
 * as intent extras, and then finishes with a result. At creation it sets up mobile ads, muted, and
 * finishes at once if the shared helper says another ad is running, if there is no network or if
 * no ad unit was given. Otherwise it suppresses Firebase in-app messages, builds an Interstitial,
 * attaches a listener whose callbacks end the screen, and asks it to display. On destroy, a screen
 * that built its own interstitial clears the shared running flag and lifts the message
 * suppression.
 */
package com.dorrerex.ads;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

public class AdsActivity extends AppCompatActivity {

    /**
     * Intent extra keys the caller sets; a missing or empty ad unit cancels the screen, while the
     * content URL is optional.
     */
    public static final String AD_UNIT_EXTRA = "interstitial.ad.unit.extra";
    public static final String CONTENT_URL_EXTRA = "interstitial.content.url.extra";

    private Interstitial mInterstitial;
    private InterstitialHelper interstitialHelper;

    /**
     * Gates the back key in onBackPressed; every listener callback sets it to true.
     */
    private boolean allowBackPressed = true;

    private final String TAG = "INTERSTITIAL_ADS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity);
        initialize();
    }

    private void initialize() {
        MobileAds.initialize(this);
        MobileAds.setAppVolume(0.5f);
        MobileAds.setAppMuted(true);
        interstitialHelper = InterstitialHelper.getInstance();
        // This early finish sets no result, so the caller gets the Activity default,
        // RESULT_CANCELED.
        if (interstitialHelper.isAdInstanceRunning()) {
            finish();
        }
        else {
            String adUnitId = getIntent().getStringExtra(AD_UNIT_EXTRA);
            String contentUrl = getIntent().getStringExtra(CONTENT_URL_EXTRA);
            if (!SalemAdUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            } else {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    interstitialHelper.setAdInstanceRunning(false);
                    setResult(RESULT_CANCELED);
                    // Lifts message suppression on this exit because no ad will be shown.
                    FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false);
                    finish();
                }
                else {
                    // In-app messages stay suppressed until a load failure or onDestroy turns them
                    // back on.
                    FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);
                    mInterstitial = new Interstitial(this, adUnitId);

                    if (contentUrl != null && !contentUrl.isEmpty()) {
                        mInterstitial.setContentUrl(contentUrl);
                    }

                    // Dismissal and both failure callbacks finish with RESULT_OK, so the caller
                    // continues the same way whether or not an ad was seen.
                    mInterstitial.setListener(new Interstitial.InterstitialListener() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            allowBackPressed = true;
                            setResult(RESULT_OK);
                            finish();
                            // Display time is recorded only after a real dismissal, not after a
                            // show or load failure.
                            Interstitial.setDisplayTime(AdsActivity.this);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            allowBackPressed = true;
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            allowBackPressed = true;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            allowBackPressed = true;
                            setResult(RESULT_OK);
                            FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false);
                            finish();
                        }

                        @Override
                        public void onAdLoaded(AdManagerInterstitialAd ad) {
                            allowBackPressed = true;
                        }
                    });

                    // The listener is attached before this call so that its callbacks can end the
                    // screen.
                    mInterstitial.displayInterstitial(this);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only a screen that started its own interstitial resets the shared state; one that
        // finished at once because another ad was running leaves that ad's state alone.
        if (mInterstitial != null && interstitialHelper.isAdInstanceRunning()) {
            interstitialHelper.setAdInstanceRunning(false);
        }
        // A non-null mInterstitial means suppression was turned on above, so only that case lifts
        // it.
        if (mInterstitial != null) FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is passed on only while allowBackPressed is true.
        if (allowBackPressed) {
            super.onBackPressed();
        }
    }
}
