/*
 * Sends analytics events through the Facebook App Events logger, each with a value of 1.0. One
 * instance is kept for the process, built from the application context of the first caller. The
 * typed helpers turn screen, notification, ad and flag reports into an event name plus a Bundle of
 * string parameters, and all of them funnel into logEvent. An unknown notification or ad type
 * throws SalemAnalyticsParamException before anything is logged.
 */
package com.dorrerex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookAnalytics extends SalemAnalytics {
    Context mContext;
    private static final String USER_ID_PREFERENCE = "salem.analytics.user.id";
    private static FacebookAnalytics sInstance;
    private AppEventsLogger logger;

    private FacebookAnalytics(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // an Activity.
        this.mContext = context.getApplicationContext();
        this.logger = AppEventsLogger.newLogger(context);
    }

    public static FacebookAnalytics getInstance(Context context) {
        // The first context decides the instance, and contexts passed later are ignored.
        if(sInstance == null) {
            sInstance = new FacebookAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void logEvent(String eventName) {
        logger.logEvent(eventName, 1.0);
    }

    @Override
    public void logEvent(String eventName, Bundle eventParams) {
        logger.logEvent(eventName, 1.0, eventParams);
    }

    @Override
    public void logView(String screen) {
        // Logged as "ScreenView" with the screen name under "Screen".
        Bundle eventParams = new Bundle();
        eventParams.putString("Screen", screen);
        logEvent("ScreenView", eventParams);
    }

    @Override
    public void logNotification(int type, String status) throws SalemAnalyticsParamException {
        // Example: PUSH_NOTIFICATION with status "Opened" logs "Push_Notification" with
        // Status=Opened.
        String action = "";
        Bundle eventParams = new Bundle();
        switch(type) {
            case ConstantsKt.LOCAL_NOTIFICATION :
                action = "Local_Notification";
                break;
            case ConstantsKt.PUSH_NOTIFICATION :
                action = "Push_Notification";
                break;
            default:
                throw new SalemAnalyticsParamException("Notification type must be LOCAL_NOTIFICATION or PUSH_NOTIFICATION");
        }
        eventParams.putString("Status", status);
        logEvent(action, eventParams);
    }

    @Override
    public void logAd(int type, String screen, String status) throws SalemAnalyticsParamException {
        String action = "";
        Bundle eventParams = new Bundle();
        // Banner types carry the screen name, while interstitials record only Type and Status.
        // Example: AD_BANNER_300x250 on screen "Home" with status "Loaded" logs "Ad Banner" with
        // Type=300x250, Screen=Home and Status=Loaded.
        switch(type) {
            case ConstantsKt.AD_BANNER_320x50 :
                action = "Ad Banner";
                eventParams.putString("Type", "320x50");
                eventParams.putString("Screen", screen);
                break;
            case ConstantsKt.AD_BANNER_300x250 :
                action = "Ad Banner";
                eventParams.putString("Type", "300x250");
                eventParams.putString("Screen", screen);
                break;
            case ConstantsKt.AD_INTERSTITIAL :
                action = "Ad Interstitial";
                eventParams.putString("Type", "Interstitial");
                break;
            default:
                throw new SalemAnalyticsParamException("Ad type must be AD_BANNER_320x50, AD_BANNER_320x250 or AD_INTERSTITIAL");
        }
        eventParams.putString("Status", status);
        logEvent(action, eventParams);
    }

    @Override
    public void logAd(String type, String screen, String status) throws SalemAnalyticsParamException {
        String action = "";
        Bundle eventParams = new Bundle();
        // String form of the int overload. Type must equal "320x50", "300x250" or "Interstitial"
        // exactly, case included, and a null type throws NullPointerException rather than the
        // param exception.
        if(type.equals("320x50")) {
                action = "Ad Banner";
                eventParams.putString("Type", "320x50");
                eventParams.putString("Screen", screen);
        }
        else if(type.equals("300x250")) {
                action = "Ad Banner";
                eventParams.putString("Type", "300x250");
                eventParams.putString("Screen", screen);
        }
        else if(type.equals("Interstitial")) {
                action = "Ad Interstitial";
                eventParams.putString("Type", "Interstitial");
        }
        else {
            throw new SalemAnalyticsParamException("Ad type must be AD_BANNER_320x50, AD_BANNER_320x250 or AD_INTERSTITIAL");
        }
        eventParams.putString("Status", status);
        logEvent(action, eventParams);
    }

    @Override
    public void logAdError(int type, String screen, String status, String errorMsg) throws SalemAnalyticsParamException {
        String action = "";
        Bundle eventParams = new Bundle();
        // Same mapping as the int logAd, with the error message added under "Error".
        switch(type) {
            case ConstantsKt.AD_BANNER_320x50 :
                action = "Ad Banner";
                eventParams.putString("Type", "320x50");
                eventParams.putString("Screen", screen);
                break;
            case ConstantsKt.AD_BANNER_300x250 :
                action = "Ad Banner";
                eventParams.putString("Type", "300x250");
                eventParams.putString("Screen", screen);
                break;
            case ConstantsKt.AD_INTERSTITIAL :
                action = "Ad Interstitial";
                eventParams.putString("Type", "Interstitial");
                break;
            default:
                throw new SalemAnalyticsParamException("Ad type must be AD_BANNER_320x50, AD_BANNER_320x250 or AD_INTERSTITIAL");
        }
        eventParams.putString("Status", status);
        eventParams.putString("Error", errorMsg);
        logEvent(action, eventParams);
    }

    @Override
    public void logAdError(String type, String screen, String status, String errorMsg) throws SalemAnalyticsParamException {
        String action = "";
        Bundle eventParams = new Bundle();
        // Same exact string matching as the string logAd, with the error message added under
        // "Error".
        if(type.equals("320x50")) {
            action = "Ad Banner";
            eventParams.putString("Type", "320x50");
            eventParams.putString("Screen", screen);
        }
        else if(type.equals("300x250")) {
            action = "Ad Banner";
            eventParams.putString("Type", "300x250");
            eventParams.putString("Screen", screen);
        }
        else if(type.equals("Interstitial")) {
            action = "Ad Interstitial";
            eventParams.putString("Type", "Interstitial");
        }
        else {
            throw new SalemAnalyticsParamException("Ad type must be AD_BANNER_320x50, AD_BANNER_320x250 or AD_INTERSTITIAL");
        }
        eventParams.putString("Status", status);
        eventParams.putString("Error", errorMsg);
        logEvent(action, eventParams);
    }

    /**
     * Uses type itself as the event name and stores the flag as "True" or "False" under Status.
     */
    public void logProperty(String type, boolean status) {
        String stat = status ? "True" : "False";
        Bundle eventParams = new Bundle();
        eventParams.putString("Status", stat);
        logEvent(type, eventParams);
    }

}
