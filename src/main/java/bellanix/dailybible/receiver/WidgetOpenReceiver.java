/*
 * Handles a broadcast by logging a widget_opened analytics event and then launching MainActivity.
 */
package bellanix.dailybible.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrerex.analytics.FirebaseSalemAnalytics;

import bellanix.dailybible.MainActivity;
import bellanix.dailybible.Util;

public class WidgetOpenReceiver extends BroadcastReceiver {
    private static final String TAG = "WIDGETRECEIVER";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "open from receiver");
        FirebaseSalemAnalytics firebaseSalemAnalytics = FirebaseSalemAnalytics.getInstance(context.getApplicationContext());
        firebaseSalemAnalytics.logEvent("widget_opened", Util.getBundle());
        Intent mainIntent = new Intent(context, MainActivity.class);
        // A receiver's context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // before startActivity, and without it the launch throws.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
}
