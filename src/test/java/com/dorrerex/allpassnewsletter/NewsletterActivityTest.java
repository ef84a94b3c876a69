/*
 * Robolectric tests of the newsletter sign-up screen: a typed email is submitted by clicking
 * subscribe, and the outcome is read from the activity's result. A valid address finishes with
 * RESULT_OK and the email as an extra, after which the newsletter prompt no longer shows. A
 * malformed address finishes with RESULT_API_DENIED. An address without a domain is refused on the
 * device with a toast, and the screen stays open.
 */
package com.dorrerex.allpassnewsletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import bellanix.dailybible.AppTestRunner;
import bellanix.dailybible.Loop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class NewsletterActivityTest {

    /**
     * Shared by the first two tests: fills the email field, taps subscribe and waits up to 10000
     * for the activity to finish.
     */
    private NewsletterActivity subscribe(String email) throws InterruptedException {
        NewsletterActivity activity = Robolectric.buildActivity(NewsletterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.newsletter_email_editText)).setText(email);
        activity.findViewById(R.id.newsletter_subscribe_button).performClick();
        Loop.until(activity::isFinishing, 10000);
        return activity;
    }

    @Test
    public void subscribesTheTypedEmail() throws InterruptedException {
        NewsletterActivity activity = subscribe("ruth@example.com");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ruth@example.com", shadowOf(activity).getResultIntent().getStringExtra(Constants.NEWSLETTER_EMAIL));
        // Waits up to 5000 for newsletterCanShow(0) to turn false, which allows the subscribed
        // state to be saved after the result is set.
        assertTrue(Loop.until(() -> !new NewsletterUtils(activity).newsletterCanShow(0), 5000));
    }

    @Test
    public void theApiRefusesAMalformedEmail() throws InterruptedException {
        NewsletterActivity activity = subscribe("ruth..moab@example.com");
        assertTrue(activity.isFinishing());
        assertEquals(Constants.RESULT_API_DENIED, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmailWithoutDomainStaysOnTheScreen() throws InterruptedException {
        NewsletterActivity activity = Robolectric.buildActivity(NewsletterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.newsletter_email_editText)).setText("ruth");
        activity.findViewById(R.id.newsletter_subscribe_button).performClick();
        assertEquals(activity.getString(R.string.newsletter_email_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
