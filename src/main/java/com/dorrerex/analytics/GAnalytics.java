/*
 * Sends screen views and events to Google Analytics through one Tracker built from an XML config.
 * When the enable_offline_tracking resource is on and no network is available, hits go to the
 * local DatabaseHandler instead. postDelayedSync later replays those stored hits with an
 * "offline_" prefix and marks them as sent. setConfigFile rebuilds the tracker, and it is
 * recreated on demand if it is ever null.
 */
package com.dorrerex.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorrerex.analytics.database.DatabaseHandler;
import com.dorrerex.analytics.model.Event;
import com.dorrerex.analytics.model.ScreenView;

import java.util.ArrayList;
import java.util.Map;

public class GAnalytics {
    private static final String TAG = "GAnalytics_ACTION";
    private Context mContext;
    private Tracker mTracker;
    /**
     * Zero means R.xml.app_tracker is used; only positive ids replace it.
     */
    private int mConfigFileId = 0;
    /**
     * Each constructor reads this from resources; when it is off, every hit is sent live whatever
     * the network state.
     */
    private boolean isOfflineEnabled = false;

    public GAnalytics(Context context) {
        mContext = context;
        mTracker = getTracker();
        isOfflineEnabled = context.getResources()
                                  .getBoolean(R.bool.enable_offline_tracking);
    }

    public GAnalytics(Context context, boolean offlineSyncEvent) {
        mContext = context;
        mTracker = getTracker();
        isOfflineEnabled = context.getResources()
                                  .getBoolean(R.bool.enable_offline_tracking);
        // Replays stored hits at once, on the constructing thread, and only if a network is
        // available at construction.
        if(offlineSyncEvent && Utils.isNetworkAvailable(context)) {
            postDelayedSync();
        }
    }

    /**
     * Rebuilds the tracker even for a non-positive id, which keeps the previous config id; returns
     * this for chaining.
     */
    public GAnalytics setConfigFile(int id)
    {
        if(id > 0) {
            mConfigFileId = id;
        }
        mTracker = getTracker();
        return this;
    }

    /**
     * Stores the new tracker in mTracker as well as returning it, and each call creates a fresh
     * tracker from the shared GoogleAnalytics instance.
     */
    private Tracker getTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
        int configFile = (mConfigFileId > 0) ? mConfigFileId : R.xml.app_tracker;
        mTracker = analytics.newTracker(configFile);
        return mTracker;

    }

    public void sendView(String screenName) {
        if(!isOfflineEnabled) {
            // Always track
            _screenView(screenName);
        }
        else {
            if(Utils.isNetworkAvailable(mContext)) {
                // Valid network, track live
                _screenView(screenName);
            }
            else {
                // Invalid network, save to database for later use
                Log.d(TAG, "Insert - ScreenName: " + screenName);
                // Stored with a false flag, which postDelayedSync reads as not yet sent.
                DatabaseHandler db = new DatabaseHandler(mContext);
                db.addScreenView(new ScreenView(screenName, false));
            }
        }
    }

    private void _screenView(String screenName) {
        Log.i(TAG, "Setting screen name: " + screenName);
        if(mTracker == null) {
            mTracker = getTracker();
        }
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEvent(String category, String action, String label, long value) {
        if(!isOfflineEnabled) {
            // Always track
            _event(category, action, label, value, false);
        }
        else {
            if(Utils.isNetworkAvailable(mContext)) {
                _event(category, action, label, value, false);
            }
            else {
                // This summary string is only for the log line; the separate fields go to the
                // database.
                String result = category + " - " + action + " - " + label + " - " + String.valueOf(value);
                Log.d(TAG, "Insert - Event: " + result);
                DatabaseHandler db = new DatabaseHandler(mContext);
                db.addEvent(new Event(category, action, label, value, false));
            }
        }
    }

    public void sendEvent(String category, String action, String label, long value, boolean isBackgroundEvent) {
        if(!isOfflineEnabled) {
            // Always track
            _event(category, action, label, value, isBackgroundEvent);
        }
        else {
            if(Utils.isNetworkAvailable(mContext)) {
                _event(category, action, label, value, isBackgroundEvent);
            }
            else {
                String result = category + " - " + action + " - " + label + " - " + String.valueOf(value);
                Log.d(TAG, "Insert - Event: " + result);
                DatabaseHandler db = new DatabaseHandler(mContext);
                db.addEvent(new Event(category, action, label, value, false));
            }
        }
    }

    private void _event(String category, String action, String label, long value, boolean isBackgroundEvent) {
        Log.i(TAG, "Setting event: " + category + "-" + action + "-" + label);
        if(mTracker == null) {
            mTracker = getTracker();
        }
        Map<String,String> event = new HitBuilders.EventBuilder()
                                          .setCategory(category)
                                          .setAction(action)
                                          .setLabel(label)
                                          .setValue(value)
                                          .build();
        if (isBackgroundEvent) {
            // "&sc" is the session-control hit parameter, and "end" marks this hit as closing the
            // current session.
            event.put("&sc", "end");
        }
        mTracker.send(event);
    }

    /**
     * Reads only records flagged false, sends each one with "offline_" prefixed to its action or
     * screen name, then flags it true so it is not replayed. It does not check the network itself
     * and sends straight through _event and _screenView. Example: a stored event with action
     * "open" is sent as "offline_open".
     */
    public void postDelayedSync() {
        DatabaseHandler db = new DatabaseHandler(mContext);
        ArrayList<Event> events = db.getEvents(false);
        ArrayList<ScreenView> screenViews = db.getScreenViews(false);
        if(events.size() <= 0) {
            Log.d(TAG, "No offline events");
        }
        if(screenViews.size() <= 0) {
            Log.d(TAG, "No offline Screen view");
        }
        for(Event event : events) {
            _event(event.getCategory(), "offline_" + event.getAction(), event.getLabel(), event.getValue(), false);
            db.updateEvent(event.getID(), true);
        }

        for(ScreenView screenView : screenViews) {
            _screenView("offline_" + screenView.getScreenName());
            db.updateScreenView(screenView.getID(), true);
        }

    }

    /**
     * Static pass-through to the GoogleAnalytics singleton for callers that have no GAnalytics
     * object.
     */
    public static GoogleAnalytics getGoogleAnalyticsInstance(Context context) {
        return GoogleAnalytics.getInstance(context);
    }
}
