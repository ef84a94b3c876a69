/*
 * Handles the delete broadcast that createOnDismissedIntent attaches to each notification: it
 * reads the id and label extras, falling back to the id 1 and a date-based label, and logs a
 * dismiss analytics event.
 */
package com.dorrerex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorrerex.analytics.ConstantsKt;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    private final static String TAG = "SALEM_NOT";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"on dismiss receiver from module");
        NotificationTracker tracker = new NotificationTracker(context);
        Bundle bundle = intent.getExtras();
        // The value 1 is the fallback when the id extra is missing.
        int notificationId = 1;

        // The catch covers getExtras returning null, which leaves the fallback id in place.
        try {
            if (bundle.containsKey("dorrerex.not.notificationId")){
                notificationId = intent.getExtras().getInt("dorrerex.not.notificationId");
            }
            if (bundle.containsKey("dorrerex.not.tracker_label")) {
                String trackerLabel = intent.getExtras().getString("dorrerex.not.tracker_label");

            } else {
                String trackerLabel = tracker.getTrackerLabel(notificationId);
            }
        }catch(NullPointerException e){
            String trackerLabel = tracker.getTrackerLabel(notificationId);
        }

        // The dismiss event is logged whatever extras arrived.
        tracker.track(ConstantsKt.LOCAL_NOTIFICATION, ConstantsKt.PARAM_LOCAL_NOTIFICATION_DISMISS);

    }
}
