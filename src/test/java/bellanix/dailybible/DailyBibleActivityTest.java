/*
 * Drives the main activity under Robolectric: each test builds a fresh activity and takes its
 * fragment and the "dailybible" preferences. A helper switches the tab and reopens the navigation
 * drawer, because the drawer's items depend on the current tab, and returns the item titles. A
 * second helper clicks an item by its title. The tests then check saved preferences, dialogs,
 * started intents and the HTML last loaded into a WebView. They poll with Loop.until wherever a
 * fetch finishes later. After each test the interstitial helper's static instance is cleared.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import bellanix.dailybible.model.NavItem;

@RunWith(RobolectricTestRunner.class)
public class DailyBibleActivityTest {
    private DailyBibleActivity activity;
    private DailyBibleFragment fragment;
    private SharedPreferences pref;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the fragment and its views exist before
        // getFragment is called.
        activity = Robolectric.buildActivity(DailyBibleActivity.class).setup().get();
        fragment = (DailyBibleFragment) activity.getFragment();
        // Mode 0 is MODE_PRIVATE and the file name matches the activity's, so the asserts read the
        // choices the activity saved.
        pref = activity.getSharedPreferences("dailybible", 0);
    }

    @After
    public void clearTheAdFlag() throws Exception {
        // An Interstitial that starts a load marks the shared helper running; Robolectric keeps it for the next test class.
        Singletons.clear(com.dorrerex.ads.InterstitialHelper.class, "sInstance");
    }

    private List<String> openDrawer(int tab) {
        // The tab is set first because each tab has its own drawer list; the three lists asserted
        // in showsFourTabsAndADrawerForEach show how they differ.
        fragment.tabHost.setCurrentTab(tab);
        ListView list = activity.findViewById(R.id.left_drawer);
        ((DrawerLayout) list.getParent()).closeDrawer(GravityCompat.START, false);
        ((DrawerLayout) list.getParent()).openDrawer(GravityCompat.START, false);
        // Idling runs the main-thread work that the tab switch and opening posted, so the adapter
        // holds this tab's items when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((NavItem) list.getAdapter().getItem(i)).mTitle);
        return titles;
    }

    private void click(int tab, int title) {
        List<String> titles = openDrawer(tab);
        ListView list = activity.findViewById(R.id.left_drawer);
        // The row is found by its visible string rather than a fixed position, since the same
        // entry sits at different positions on different tabs.
        shadowOf(list).performItemClick(titles.indexOf(activity.getString(title)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int webView) {
        // Returns "" until something has been loaded, so the predicates passed to Loop.until can
        // call contains or startsWith without a null check.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsFourTabsAndADrawerForEach() {
        String[] labels = { activity.getString(R.string.tab_verse), activity.getString(R.string.tab_plan),
                activity.getString(R.string.tab_devotions), activity.getString(R.string.tab_search) };
        for (int i = 0; i < 4; i++) {
            fragment.tabHost.setCurrentTab(i);
            assertEquals(i, fragment.tabHost.getCurrentTab());
            assertEquals(labels[i], shadowOf(shadowOf(fragment.tabHost).getCurrentTabSpec()).getIndicatorLabel());
        }
        // Tabs 0 and 1 differ only in the first entry, and tab 3 drops both Version and Date.
        assertEquals("[Version, Date, Bookmarks, Settings, Donate, Remove ads, About, Exit]", openDrawer(0).toString());
        assertEquals("[Plans, Date, Bookmarks, Settings, Donate, Remove ads, About, Exit]", openDrawer(1).toString());
        assertEquals("[Bookmarks, Settings, Donate, Remove ads, About, Exit]", openDrawer(3).toString());
    }

    @Test
    public void versionDatePlansAndSearchFetchWhatIsShown() throws Exception {
        click(0, R.string.drawer_version);
        AlertDialog versions = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(versions.getListView()).performItemClick(1);           // KJV
        // Picking row 1 stores index 1 under the version key; the default of 0 differs, so the
        // assert shows that a write happened.
        assertEquals(1, pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0));
        assertTrue(Loop.until(() -> shown(R.id.webWordview).contains("<h2>"), 10000));
        // The fetched page is also kept in preferences under "dailybible.verse", and not only
        // rendered.
        assertTrue(pref.getString("dailybible.verse", "").contains("<h2>"));

        click(0, R.string.drawer_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2020, 0, 2) is 2 January 2020. The fetcher call
        // below passes month 1 for the same day, with version 1 as picked above.
        date.updateDate(2020, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the looper clock by one second runs work the date choice queued with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String past = DailyBibleFetcher.getTodaysVerse(2020, 1, 2, 1, fragment.db);
        // Only the part before "</body>" is compared, so content the page adds after the body does
        // not affect the match.
        assertTrue(Loop.until(() -> shown(R.id.webWordview).startsWith(past.substring(0, past.indexOf("</body>"))), 10000));

        click(1, R.string.drawer_plans);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        // The default of 2 differs from the picked 0, which proves that the plan choice was
        // written.
        assertEquals(0, pref.getInt("plantype", 2));
        assertTrue(Loop.until(() -> shown(R.id.webPlanview).contains("esv-text"), 10000));

        fragment.tabHost.setCurrentTab(3);
        // On tab 3 the version comes from the options menu, because that tab's drawer has no
        // Version entry.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.version));
        // This dialog lists versions in a different order from the drawer's dialog, so KJV is row
        // 3 here and row 1 above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(3);   // KJV
        ((TextView) activity.findViewById(R.id.searchBox)).setText("still waters");
        activity.findViewById(R.id.searchBtn).performClick();
        assertTrue(Loop.until(() -> shown(R.id.webSearchiew).contains("he leadeth me beside the still waters."), 10000));
    }

    @Test
    public void bookmarksSettingsDonateAboutAndExit() {
        click(2, R.string.drawer_bookmarks);
        Intent bookmarks = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), bookmarks.getComponent().getClassName());
        // The intent carries the current tab, 2. The "paid" default is true, so reading false
        // shows that the extra was set to false.
        assertEquals(2, bookmarks.getIntExtra("tab", 0));
        assertFalse(bookmarks.getBooleanExtra("paid", true));

        click(0, R.string.drawer_settings);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The defaults of 6 and 30 differ from the picked 7:15, so both asserts prove that writes
        // happened.
        assertEquals(7, pref.getInt("update_hour", 6));
        assertEquals(15, pref.getInt("update_min", 30));

        click(0, R.string.drawer_donate);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.donAmt));

        click(0, R.string.drawer_about);
        // The expected message is the aboutText format with "7.1" substituted.
        assertEquals(String.format(activity.getString(R.string.aboutText), "7.1"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(0, R.string.drawer_exit);
        // Exit finishes the activity rather than only closing the drawer.
        assertTrue(activity.isFinishing());
    }
}
