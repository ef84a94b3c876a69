/*
 * Loads one full-screen native ad into this activity and reports its lifecycle events to the
 * analytics helper. onCreate reads the ad unit id from the launching intent and starts a single
 * request. When the SDK returns a NativeAd, the loader callback inflates the template, fills it
 * through populateNativeAdView and swaps it into the placeholder. The nativeAd field is the one ad
 * kept alive; it is destroyed when a newer ad replaces it or in onDestroy. A load failure closes
 * the activity, and so does the template's close button.
 */
package com.dorrerex.ads

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.dorrerex.ads.databinding.NativeAdsActivityBinding
import com.dorrerex.analytics.FULL_SCREEN_NATIVE_AD
import com.dorrerex.analytics.FirebaseSalemAnalytics
import com.dorrerex.analytics.SalemAnalyticsParamException

/**
 * Must be launched with AD_UNIT_EXTRA in its intent; without it no request is made and the screen
 * stays as inflated, with nothing added to the placeholder.
 */
class NativeAdsActivity : AppCompatActivity() {

    /**
     * Set in onCreate before the load starts, so the loader callback can always reach
     * adPlaceholder through it.
     */
    private lateinit var binding: NativeAdsActivityBinding
    /**
     * Holds an empty string when the extra is missing, which loadNativeAd treats as "do not
     * request".
     */
    private lateinit var adUnitId: String

    /**
     * Used by every analytics call in the listeners; it is assigned before loadNativeAd runs, so
     * it is initialized by the time any callback fires.
     */
    private lateinit var mContext: Context

    // The ad on screen, destroyed when the next one replaces it or the activity is destroyed.
    private var nativeAd: NativeAd? = null

    /**
     * Order matters: the content view and both fields must be set before the load is started,
     * because the callbacks read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NativeAdsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        mContext = this@NativeAdsActivity
        // The elvis fallback turns a missing extra into an empty id instead of leaving the
        // lateinit unassigned.
        adUnitId = intent.getStringExtra(AD_UNIT_EXTRA) ?: ""

        // One request per onCreate; a recreated activity, for example after rotation, starts its
        // own request.
        loadNativeAd(this@NativeAdsActivity)
    }

    private fun loadNativeAd(context: Context) {
        // Guard: with an empty id the whole builder chain is skipped and no ad or analytics event
        // is produced.
        if (adUnitId.isNotEmpty()) {
            Log.d(TAG, adUnitId)
            // Asks for square media.
            val adOptions = NativeAdOptions.Builder().setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_SQUARE).build()

            // The builder wires three things to one request: forNativeAd receives the ad,
            // withAdListener receives events, and the options ask for square media.
            val adLoader = AdLoader.Builder(context, adUnitId)
                .forNativeAd { nativeAd ->

                    Log.d(TAG, nativeAd.toString())
                    // The ad can arrive after the activity has started finishing or is being
                    // recreated; it is destroyed right away because no view will ever show it, and
                    // the return keeps the dying activity's views untouched.
                    if (isDestroyed || isFinishing || isChangingConfigurations) {
                        nativeAd.destroy()
                        return@forNativeAd
                    }

                    // Inflated with no parent because it is attached to the placeholder below.
                    val adView = layoutInflater.inflate(R.layout.new_full_screen_template_view, null) as NativeAdView
                    // The previous ad, if any, is destroyed before the reference is overwritten;
                    // otherwise it could no longer be reached to release it.
                    this.nativeAd?.destroy()
                    this.nativeAd = nativeAd
                    // The view is filled before it is attached, so it is never shown empty.
                    populateNativeAdView(nativeAd, adView)
                    binding.adPlaceholder.visibility = View.VISIBLE
                    // Clearing the placeholder keeps at most one ad view in it.
                    binding.adPlaceholder.removeAllViews()
                    binding.adPlaceholder.addView(adView)
                }
                .withAdListener(object : AdListener() {
                // Each listener callback logs the event and sends its label, here "Loaded", under
                // FULL_SCREEN_NATIVE_AD with an empty second argument.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d(TAG, "onAdLoaded()")
                    // The catch prints the analytics exception so a rejected event does not escape
                    // the SDK callback; the same pattern repeats in every callback below.
                    try {
                        FirebaseSalemAnalytics.getInstance(mContext).logAd(
                            FULL_SCREEN_NATIVE_AD,
                            "",
                            "Loaded"
                        )
                    } catch (e: SalemAnalyticsParamException) {
                        e.printStackTrace()
                    }
                }

                // On failure the error code is turned into readable text for both the log and the
                // analytics event, then the activity finishes.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(adError)
                    // getErrorReason maps the code; for example ERROR_CODE_NO_FILL becomes "No
                    // fill".
                    Log.d(TAG, "onAdFailedToLoad(): ${getErrorReason(adError.code)}")
                    try {
                        // Logged under the same ad type as the other ad events, with an empty
                        // second argument.
                        FirebaseSalemAnalytics.getInstance(mContext).logAdError(
                            FULL_SCREEN_NATIVE_AD,
                            "",
                            "Failed",
                            getErrorReason(adError.code)
                        )
                    } catch (e: SalemAnalyticsParamException) {
                        e.printStackTrace()
                    }
                    // close this activity automatically on error
                    finish()
                }

                // Sent as "Impression"; this is the only event that uses that label.
                override fun onAdImpression() {
                    // Code to be executed when an impression is recorded
                    // for an ad.
                    super.onAdImpression()
                    Log.d(TAG, "onAdImpression()")
                    try {
                        FirebaseSalemAnalytics.getInstance(mContext).logAd(
                            FULL_SCREEN_NATIVE_AD,
                            "",
                            "Impression"
                        )
                    } catch (e: SalemAnalyticsParamException) {
                        e.printStackTrace()
                    }
                }

                // Sent as "Clicked".
                override fun onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    super.onAdClicked()
                    Log.d(TAG, "onAdClicked()")
                    try {
                        FirebaseSalemAnalytics.getInstance(mContext).logAd(
                            FULL_SCREEN_NATIVE_AD,
                            "",
                            "Clicked"
                        )
                    } catch (e: SalemAnalyticsParamException) {
                        e.printStackTrace()
                    }
                }

                // Sent as "Opened" when the ad covers the screen with an overlay.
                override fun onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    super.onAdOpened()
                    Log.d(TAG, "onAdOpened()")
                    try {
                        FirebaseSalemAnalytics.getInstance(mContext).logAd(
                            FULL_SCREEN_NATIVE_AD,
                            "",
                            "Opened"
                        )
                    } catch (e: SalemAnalyticsParamException) {
                        e.printStackTrace()
                    }
                }

                // Sent as "Closed" when the user comes back from that overlay.
                override fun onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    super.onAdClosed()
                    Log.d(TAG, "onAdClosed()")
                    try {
                        FirebaseSalemAnalytics.getInstance(mContext).logAd(
                            FULL_SCREEN_NATIVE_AD,
                            "",
                            "Closed"
                        )
                    } catch (e: SalemAnalyticsParamException) {
                        e.printStackTrace()
                    }
                }
            })
                .withNativeAdOptions(adOptions)
                .build()

            // A plain Ad Manager request with no extra targeting.
            adLoader.loadAd(AdManagerAdRequest.Builder().build())
        }
    }

    /**
     * Registers each template view with the NativeAdView first, then fills it; an asset the ad
     * lacks is made INVISIBLE, so its view keeps its space and the layout does not shift.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        // Set the media view.
        adView.mediaView = adView.findViewById<MediaView>(R.id.media_view)

        // Set other ad assets.

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        // All asset views are registered before setNativeAd below, so the SDK knows which views
        // belong to which asset.
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_star_rating)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        adView.storeView = adView.findViewById(R.id.ad_store)

        (adView.headlineView as TextView).text = nativeAd.headline
        // The media view is filled directly; setNativeAd later also binds the same media content.
        adView.mediaView?.setMediaContent(nativeAd.mediaContent)

        // Example: an ad without body text hides ad_body, while an ad with body text shows it and
        // sets the text; the blocks below follow the same pattern.
        if (nativeAd.body == null) {
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.INVISIBLE
        } else {
            adView.iconView?.visibility = View.VISIBLE
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
        }

        if (nativeAd.price == null) {
            adView.priceView?.visibility = View.INVISIBLE
        } else {
            adView.priceView?.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView?.visibility = View.INVISIBLE
        } else {
            adView.storeView?.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        // starRating is a nullable Double turned into the Float that RatingBar expects; 0f is used
        // only if the read yields null after the check.
        if (nativeAd.starRating == null) {
            adView.starRatingView?.visibility = View.INVISIBLE
        } else {
            adView.starRatingView?.visibility = View.VISIBLE
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating?.toFloat() ?: 0f
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.INVISIBLE
        } else {
            adView.advertiserView?.visibility = View.VISIBLE
            (adView.advertiserView as TextView).text = nativeAd.advertiser
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from the native ad's media content.

        adView.setNativeAd(nativeAd)

        // Video lifecycle events are only tracked for ads with video content.
        if (nativeAd.mediaContent?.hasVideoContent() == true) {
            val aspectRatio = nativeAd.mediaContent?.aspectRatio
            val duration = nativeAd.mediaContent?.duration

            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            val videoCtrl = nativeAd.mediaContent?.videoController
            // The lifecycle callbacks are registered only when the media has video and a
            // controller exists.
            videoCtrl?.let {
                videoCtrl.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                    // A finished video has its own label; only onAdImpression counts impressions.
                    override fun onVideoEnd() {
                        super.onVideoEnd()
                        Log.d(TAG, "onVideoEnd()")
                        try {
                            FirebaseSalemAnalytics.getInstance(mContext).logAd(
                                FULL_SCREEN_NATIVE_AD,
                                "",
                                "VideoEnd"
                            )
                        } catch (e: SalemAnalyticsParamException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onVideoPause() {
                        super.onVideoPause()
                        Log.d(TAG, "onVideoPause()")
                        try {
                            FirebaseSalemAnalytics.getInstance(mContext).logAd(
                                FULL_SCREEN_NATIVE_AD,
                                "",
                                "VideoPause"
                            )
                        } catch (e: SalemAnalyticsParamException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onVideoPlay() {
                        super.onVideoPlay()
                        Log.d(TAG, "onVideoPlay()")
                        try {
                            FirebaseSalemAnalytics.getInstance(mContext).logAd(
                                FULL_SCREEN_NATIVE_AD,
                                "",
                                "VideoPlay"
                            )
                        } catch (e: SalemAnalyticsParamException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onVideoStart() {
                        super.onVideoStart()
                        Log.d(TAG, "onVideoStart()")
                        try {
                            FirebaseSalemAnalytics.getInstance(mContext).logAd(
                                FULL_SCREEN_NATIVE_AD,
                                "",
                                "VideoStart"
                            )
                        } catch (e: SalemAnalyticsParamException) {
                            e.printStackTrace()
                        }
                    }

                    // The flag is appended to the label, so muting sends "VideoMute_true" and
                    // unmuting sends "VideoMute_false".
                    override fun onVideoMute(isMuted: Boolean) {
                        super.onVideoMute(isMuted)
                        Log.d(TAG, "onVideoMute() -> $isMuted")
                        try {
                            FirebaseSalemAnalytics.getInstance(mContext).logAd(
                                FULL_SCREEN_NATIVE_AD,
                                "",
                                "VideoMute_$isMuted"
                            )
                        } catch (e: SalemAnalyticsParamException) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
        // Tapping the template's close image finishes the activity, and onDestroy then releases
        // the ad.
        adView.findViewById<ImageView>(R.id.close)!!.setOnClickListener {
            finish()
        }
    }

    /**
     * The ad is destroyed before super.onDestroy, and the field is cleared so the same ad is not
     * destroyed twice.
     */
    override fun onDestroy() {
        nativeAd?.destroy()
        nativeAd = null
        super.onDestroy()
    }

    /**
     * Maps four AdRequest error codes to text; any other code, such as a mediation or app-id
     * error, becomes "Unknown error".
     */
    private fun getErrorReason(errorCode: Int) = when (errorCode) {
        AdRequest.ERROR_CODE_INTERNAL_ERROR -> "Internal error"
        AdRequest.ERROR_CODE_INVALID_REQUEST -> "Invalid request"
        AdRequest.ERROR_CODE_NETWORK_ERROR -> "Network Error"
        AdRequest.ERROR_CODE_NO_FILL -> "No fill"
        else -> "Unknown error"
    }

    /**
     * TAG is this class's log tag; AD_UNIT_EXTRA is the key the launching code must use to put the
     * ad unit id in the intent.
     */
    companion object {
        private const val TAG = "NATIVE_ADS"

        // AD Unit extra data to load ad from network.
        const val AD_UNIT_EXTRA = "interstitial.ad.unit.extra"
        const val CONTENT_URL_EXTRA = "interstitial.content.url.extra"
    }
}
