/*
 * Tests MainActivity as StartScreen opens it: its tabs, its menu items, saving a clipboard note,
 * the about dialog's buttons, playing the day's verse, a dailybible link, and leaving with Back
 * while audio plays. The helpers share the activity in main. shownTab finds the fragment inside
 * the home tab's child fragment manager, and select runs a menu item and returns the activity it
 * started. click presses a dialog button and lets the main looper run what the button posts.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dorrerex.allpassnewsletter.NewsletterActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import bellanix.dailybible.util.Preferences;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Singletons.clearData();
        // The loop that follows drains the activities started while opening, so each test's
        // getNextStartedActivity sees only what that test started.
        main = (MainActivity) StartScreen.start(2000);
        while (shadowOf(main).getNextStartedActivity() != null);
    }

    private Fragment shownTab() {
        // The tab's screen is a child fragment of the fragment in fragment_container, not a
        // fragment of the activity itself.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.home_tab_content);
    }

    private Intent select(int item) {
        main.onOptionsItemSelected(new RoboMenuItem(item));
        // Idling runs the work the menu item posts before its started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        Class<?>[] screens = { DailyVerseFragment.class, DailyPlanFragment.class, DailyDevotionsFragment.class, DailySearchFragment.class };
        for (int i = 0; i < screens.length; i++) {
            // Tab positions 0 to 3 must show the verse, plan, devotions and search screens in that
            // order.
            tabs.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shownTab().getClass());
            assertTrue(shownTab().getView().isShown());
            // each screen shows what it fetched before the next tab replaces it
            if (i == 1) {
                WebView plan = main.findViewById(R.id.webPlanview);
                // The plan screen is done once its web view has loaded data with a base URL.
                assertTrue(Loop.until(() -> shadowOf(plan).getLastLoadDataWithBaseURL() != null, 10000));
            } else if (i == 2) {
                RecyclerView devotions = main.findViewById(R.id.devotion_recycler_view);
                // More than two items means feed rows have arrived besides the two section
                // headers.
                assertTrue(Loop.until(() -> devotions.getAdapter().getItemCount() > 2, 10000));
            }
        }
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        assertEquals(BookmarkActivity.class.getName(), select(R.id.bookmark).getComponent().getClassName());
        Intent signup = select(R.id.newsletters);
        assertEquals(NewsletterActivity.class.getName(), signup.getComponent().getClassName());
        // The newsletter screen must be opened with the ids extra.
        assertTrue(signup.hasExtra("newsletters.ids.extra"));
        // Prayer requests and sermon guides open web addresses, checked here only by host.
        assertEquals("www.prayer-requests.example", select(R.id.prayerRequestMenu).getData().getHost());
        assertEquals("signup.sermon-guides.example", select(R.id.sermonGuideMenu).getData().getHost());
    }

    @Test
    public void saveNoteSavesTheClipboardTextUnderBookmarks() throws Exception {
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // The clipboard text is offered as the note's body; saving clears the clipboard, and the
        // bookmark list then shows the note's title first.
        clipboard.setText("Be still, and know that I am God");
        select(R.id.savenote);
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("Be still, and know that I am God", ((EditText) note.findViewById(R.id.noteText)).getText().toString());
        ((EditText) note.findViewById(R.id.noteTitle)).setText("Psalm 46");
        note.findViewById(R.id.noteBtn).performClick();
        assertEquals("", clipboard.getText().toString());
        ListView list = Robolectric.buildActivity(BookmarkActivity.class).setup().get().findViewById(R.id.bookmark_list);
        assertTrue(Loop.until(() -> list.getCount() > 0 && "Psalm 46".equals(list.getAdapter().getItem(0)), 10000));
    }

    @Test
    public void aboutsButtonsAndAdFreeActAndThePurchaseEndsUnpaid() throws Exception {
        select(R.id.about);
        // The positive button starts a chooser whose wrapped email intent is addressed to the
        // support address.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Daily Bible 7.1\n"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.support_email), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        select(R.id.about);
        // The neutral button opens the web content screen.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(WebContentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        select(R.id.about);
        // The negative button opens the support dialog; its button and the ad-free dialog's button
        // both start a purchase, and a second later the premium flag must still be off.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        ShadowDialog.getLatestDialog().findViewById(R.id.supdlgBtn).performClick();
        select(R.id.adfree);
        ShadowDialog.getLatestDialog().findViewById(R.id.supdlgBtn).performClick();
        Loop.until(() -> false, 1000);
        assertFalse(Preferences.getBoolean(main, "daily_bible_is_premium_account1"));
    }

    @Test
    public void playOnTheVerseTabPlaysTheDaysVerseAudio() throws Exception {
        String audio = DailyTabsTest.verse("esv", Util.getDate()).mAudioUrl;
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; 4321 is
        // the duration in milliseconds that the player must then report.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4321, 0));
        DailyBibleBaseFragment verse = (DailyBibleBaseFragment) shownTab();
        // Play is pressed only after the fragment's player exists and its initialized flag is set.
        assertTrue(Loop.until(() -> verse.dailyPlayer != null && verse.initialized, 10000));
        main.findViewById(R.id.playBtn).performClick();
        assertTrue(Loop.until(() -> {
            try {
                return verse.dailyPlayer.isPlaying();
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }, 10000));
        assertEquals(4321, verse.dailyPlayer.getDuration());
    }

    @Test
    public void dailybibleLinkOpensTheSupportChoices() {
        // The path segments after the db_sup_1 host become the support dialog's two lines, with
        // %20 decoded to a space.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dailybible://db_sup_1/Thanks/Your%20gift"))).setup();
        // The support dialog is picked out of all shown dialogs by its first text view.
        Dialog support = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.donTxt1) != null).findFirst().get();
        assertEquals("Thanks", ((TextView) support.findViewById(R.id.donTxt1)).getText().toString());
        assertEquals("Your gift", ((TextView) support.findViewById(R.id.donTxt2)).getText().toString());
    }

    @Test
    public void backLeavesAskingFirstWhileAudioPlays() {
        boolean[] destroyed = { false };
        ((DailyBibleBaseFragment) shownTab()).dailyPlayer = new DailyPlayer.Default() {
            @Override public boolean isPlaying() { return true; }
            @Override public void destroy() { destroyed[0] = true; }
        };
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // While audio plays, Back asks first instead of finishing; the negative button then
        // destroys the player and finishes the activity.
        assertFalse(main.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(destroyed[0]);
        assertTrue(main.isFinishing());
    }
}
