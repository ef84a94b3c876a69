/*
 * Handles the broadcast built by createOnPendingIntent: it logs an open analytics event, then
 * rebuilds the wrapped intent from its URI string and starts it.
 */
package com.dorrerex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorrerex.analytics.ConstantsKt;

import java.net.URISyntaxException;

public class NotificationOpenReceiver extends BroadcastReceiver {
    private final static String TAG = "SALEM_NOT";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"on Open receiver from module");
        NotificationTracker tracker = new NotificationTracker(context);
        Bundle bundle = intent.getExtras();

        // When the id extra is absent, 1 is used.
        int notificationId = (bundle.containsKey("dorrerex.not.notificationId"))
                ? intent.getExtras().getInt("dorrerex.not.notificationId") : 1;

        if (bundle.containsKey("dorrerex.not.tracker_label")) {
            String trackerLabel = intent.getExtras().getString("dorrerex.not.tracker_label");

        } else {
            String trackerLabel = tracker.getTrackerLabel(notificationId);
        }

        // The open event is logged before the target intent is launched, so the event is recorded
        // even if parsing fails.
        tracker.track(ConstantsKt.LOCAL_NOTIFICATION, ConstantsKt.PARAM_LOCAL_NOTIFICATION_OPEN);

        if(bundle.containsKey("dorrerex.not.intent")) {
            String webUrl = intent.getExtras().getString("dorrerex.not.intent");
            try {
                // The string is parsed with the same URI_INTENT_SCHEME that createOnPendingIntent
                // used with toUri.
                Intent pageIntent = Intent.parseUri(webUrl, Intent.URI_INTENT_SCHEME);
                // A receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to start
                // the activity.
                pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pageIntent);
            } catch (URISyntaxException e) {
                // For a malformed URI the stack trace is printed and no activity is started.
                e.printStackTrace();
            }
        }
    }
}
