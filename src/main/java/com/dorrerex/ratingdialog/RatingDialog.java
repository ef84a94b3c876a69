package com.dorrerex.ratingdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import bellanix.dailybible.R;

/**
 * Asks the user to rate the app in its store once it has been opened often enough: each call of
 * showRatingDialog counts, and the call that reaches rating_dialog_launches shows the dialog and starts the
 * count again. "Rate now" (which opens the store page) and "No, thanks" end the asking; "Later" asks again
 * after as many calls.
 */
public class RatingDialog {
    private static final String PREFS_NAME = "rating.dialog.pref.key";
    private static final String LAUNCH_COUNT = "rating_dialog_launch_count";
    private static final String DONE = "rating_dialog_done";

    private final Activity mActivity;
    private final SharedPreferences mPreferences;

    public RatingDialog(Activity activity) {
        mActivity = activity;
        mPreferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void showRatingDialog() {
        if (mPreferences.getBoolean(DONE, false)) {
            return;
        }
        int count = mPreferences.getInt(LAUNCH_COUNT, 0) + 1;
        if (count < mActivity.getResources().getInteger(R.integer.rating_dialog_launches)) {
            mPreferences.edit().putInt(LAUNCH_COUNT, count).apply();
            return;
        }
        mPreferences.edit().putInt(LAUNCH_COUNT, 0).apply();
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.rating_dialog_title)
                .setMessage(R.string.rating_dialog_message)
                .setPositiveButton(R.string.rating_dialog_rate, (dialog, which) -> {
                    setDone();
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
                })
                .setNeutralButton(R.string.rating_dialog_later, null)
                .setNegativeButton(R.string.rating_dialog_never, (dialog, which) -> setDone())
                .show();
    }

    private void setDone() {
        mPreferences.edit().putBoolean(DONE, true).apply();
    }
}
