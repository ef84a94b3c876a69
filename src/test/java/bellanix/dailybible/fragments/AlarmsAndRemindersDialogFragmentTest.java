/*
 * Shows the alarms and reminders dialog in a bare FragmentActivity and presses its buttons. The
 * positive button must open the system screen that asks for exact alarm permission without
 * recording a refusal. The negative button must store that the user declined.
 */
package bellanix.dailybible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import bellanix.dailybible.AppTestRunner;
import bellanix.dailybible.util.Preferences;

@RunWith(AppTestRunner.class)
public class AlarmsAndRemindersDialogFragmentTest {
    private void showAndClick(FragmentActivity activity, int button) {
        AlarmsAndRemindersDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "alarmsAndReminders");
        // Showing the fragment is committed through the main looper, so the looper is idled before
        // the dialog can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idled again so the click's work, starting an activity or saving the preference, has
        // finished before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allowOpensTheExactAlarmSettingAndNoThanksIsRemembered() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        showAndClick(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(Preferences.getBoolean(activity, "denied_ask_for_alarms"));
        // The dialog is shown a second time on the same activity; the flag was still false after
        // Allow, so true afterwards can only come from No thanks.
        showAndClick(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Preferences.getBoolean(activity, "denied_ask_for_alarms"));
    }
}
