/*
 * Checks when RatingDialog shows: four calls on one activity show nothing, the fifth shows an
 * AlertDialog, and after its negative button is clicked five more calls show no new dialog.
 */
package com.dorrerex.ratingdialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import bellanix.dailybible.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class RatingDialogTest {

    @Test
    public void showsOnTheFifthLaunchAndNotAgainAfterNoThanks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each call counts as one launch; a new RatingDialog is made each time, so the count must
        // be kept outside the instance.
        for (int i = 0; i < 4; i++) new RatingDialog(activity).showRatingDialog();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        new RatingDialog(activity).showRatingDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 5; i++) new RatingDialog(activity).showRatingDialog();
        // assertSame proves no newer dialog was created, since the latest dialog is still the one
        // that was declined.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
