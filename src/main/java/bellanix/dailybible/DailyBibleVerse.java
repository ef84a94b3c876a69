/*
 * Shows a verse title and text on every instance of a home-screen widget. Before each update it
 * tries to replace the default Psalm text with a verse saved as JSON in preferences. It then
 * builds one layout per widget id, and a tap on that layout sends a broadcast to
 * WidgetOpenReceiver.
 */
package bellanix.dailybible;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import bellanix.dailybible.model.DailyVerse;
import bellanix.dailybible.receiver.WidgetOpenReceiver;
import bellanix.dailybible.util.Preferences;

public class DailyBibleVerse extends AppWidgetProvider {
    /**
     * Defaults stay in place when nothing is stored or the JSON parses to null. Otherwise initText
     * overwrites both fields before the widgets are drawn.
     */
    String title = "Psalm 23:1";
    String message = "The Lord is my shepherd; I shall not want.";

    protected PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, WidgetOpenReceiver.class);
        // Request code 0 and an identical Intent yield the same PendingIntent for every widget id.
        // FLAG_IMMUTABLE stops holders from filling in or altering the intent.
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        // Runs once before the loop, so every widget id in this update gets the same title and
        // message.
        initText(context);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            PendingIntent pendingIntent = createPendingIntent(context);

            // Get the layout for the App Widget and attach an on-click listener
            // to the widget
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_message);
            views.setOnClickPendingIntent(R.id.widget, pendingIntent);

            // To update a label
            views.setTextViewText(R.id.widgetMessage, Html.fromHtml("<b>" + title + "</b><br>" + message));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private void initText(Context context) {
        String json = Preferences.getString(context, "dailybible.verse.json");
        // Skips parsing when nothing is stored, which keeps the default verse.
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            DailyVerse dailyVerse = gson.fromJson(json, DailyVerse.class);
            if (dailyVerse != null) {
                title = dailyVerse.mTitle;
                StringBuilder stringBuilder = new StringBuilder();
                for (DailyVerse.Verse verse : dailyVerse.mVerses) {
                    // Each verse becomes its number, a dot and its text followed by a space. For
                    // example, verses 1 "A" and 2 "B" give "1. A 2. B ".
                    stringBuilder.append(String.valueOf(verse.mVerseNum))
                            .append(". ")
                            .append(verse.mText).append(" ");
                }
                message = stringBuilder.toString();
            }
        }
    }

}
