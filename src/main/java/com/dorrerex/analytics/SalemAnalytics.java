/*
 * Abstract contract for an analytics back end; callers log through these methods, and each
 * subclass decides how events, views, notifications and ad events are recorded.
 */
package com.dorrerex.analytics;

import android.os.Bundle;

/**
 * What an analytics back end logs: events, screen views, notifications and ad events.
 */
public abstract class SalemAnalytics {

    public abstract void logEvent(String eventName);

    public abstract void logEvent(String eventName, Bundle eventParams);

    public abstract void logView(String screen);

    /**
     * The notification and ad methods declare SalemAnalyticsParamException, so every caller must
     * catch or rethrow it.
     */
    public abstract void logNotification(int type, String status) throws SalemAnalyticsParamException;

    public abstract void logAd(int type, String screen, String status) throws SalemAnalyticsParamException;

    public abstract void logAd(String type, String screen, String status) throws SalemAnalyticsParamException;

    public abstract void logAdError(int type, String screen, String status, String errorMsg) throws SalemAnalyticsParamException;

    public abstract void logAdError(String type, String screen, String status, String errorMsg) throws SalemAnalyticsParamException;
}
