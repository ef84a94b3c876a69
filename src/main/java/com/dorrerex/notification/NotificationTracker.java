/*
 * Wraps the app's Firebase analytics singleton so that notification code can log events with a
 * single call, and builds date-based labels for notifications.
 */
package com.dorrerex.notification;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotificationTracker {
    private static final String TAG = "NOT_TRACKER";

    public static final String CREATED = "local_created";
    public static final String RECEIVED = "local_received";
    public static final String BLOCKED = "local_blocked";
    public static final String DISMISSED = "local_dismissed";
    public static final String OPENED = "local_opened";

    private Context mContext;

    private FirebaseSalemAnalytics mAnalytics;

    /**
     * The application context is used both to store and to fetch the FirebaseSalemAnalytics
     * instance.
     */
    public NotificationTracker(@NonNull Context context){
        mContext = context.getApplicationContext();
        mAnalytics = FirebaseSalemAnalytics.getInstance(mContext);
    }


    /**
     * The label is "Notification: " followed by the current date as yyyy-MM-dd in the default
     * locale. It depends only on the date, so all notifications on one day share a label.
     */
    public String getTrackerLabel(int notificationId){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return "Notification: " + dateFormat.format(calendar.getTime());
    }

    /**
     * The action string is used both as the event name and as the ITEM_NAME parameter, and VALUE
     * is fixed at 1 so that each call counts once.
     */
    public void track(int category, String action) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, 1);

        mAnalytics.logEvent(action, bundle);
    }
}
