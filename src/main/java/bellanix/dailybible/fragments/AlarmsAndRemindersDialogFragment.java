/*
 * Shows a two-button dialog: allowing opens the system screen where this package can be granted
 * exact alarms, and refusing stores a preference flag; closing the dialog any other way does
 * neither.
 */
package bellanix.dailybible.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import bellanix.dailybible.R;
import bellanix.dailybible.Util;
import bellanix.dailybible.util.Preferences;

/**
 * Asks the user to allow exact alarms (the daily update). A refusal is recorded, so that
 * MainActivity does not ask again.
 */
public class AlarmsAndRemindersDialogFragment extends DialogFragment {

    public static AlarmsAndRemindersDialogFragment newInstance() {
        return new AlarmsAndRemindersDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alarms_title)
                .setMessage(R.string.alarms_message)
                .setPositiveButton(R.string.alarms_allow, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                Uri.parse("package:" + getActivity().getPackageName()))))
                .setNegativeButton(R.string.alarms_deny, (dialog, which) ->
                        Preferences.saveBoolean(getActivity(), Util.DENIED_ASK_FOR_ALARMS, true))
                .create();
    }
}
