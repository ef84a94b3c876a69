/*
 * Stores a verse as JSON in preferences, creates the widget through the AppWidgetManager shadow
 * and checks its rendered text. The test then taps the widget and expects the main activity to be
 * started.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import bellanix.dailybible.util.Preferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DailyBibleVerseWidgetTest {
    @Test
    public void showsTodaysVerseAndATapOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The JSON holds a title and one verse; the widget is expected to show the title first,
        // then each verse as "number. text".
        Preferences.saveString(app, "dailybible.verse.json", "{\"title\":\"John 3:16\",\"verses\":"
                + "[{\"verseNum\":16,\"text\":\"For God so loved the world\"}]}");
        // createWidget inflates the given layout and runs the provider's update, so the view
        // already shows the stored verse.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(DailyBibleVerse.class, R.layout.widget_message);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        String shown = ((TextView) widget.findViewById(R.id.widgetMessage)).getText().toString();
        assertTrue(shown, shown.startsWith("John 3:16") && shown.contains("16. For God so loved the world"));

        widget.findViewById(R.id.widget).performClick();     // the tap's broadcast reaches WidgetOpenReceiver
        // Running the main looper delivers the tap's broadcast before the started activity is
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
