/*
 * Hosts each tab fragment alone in a plain AppCompatActivity and checks what it shows against the
 * same JSON the app reads. That JSON is fetched directly with standIn and parsed with Gson. Loads
 * finish asynchronously, so the tests wait with Loop.until. tapAction picks items from the
 * QuickAction popup a button opens, and offline() clears the active network to simulate no
 * connection. Data singletons are cleared before each test, so no test sees rows or cached state
 * from an earlier one.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import bellanix.dailybible.model.DailyVerse;
import bellanix.dailybible.model.JSDailyPlan;
import bellanix.dailybible.room.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Verse, Plan and Search tabs hosted in an activity, reading the stand-in server. */
@RunWith(AppTestRunner.class)
public class DailyTabsTest {
    private AppCompatActivity activity;

    @org.junit.Before
    public void freshDatabase() throws Exception {   // Robolectric keeps static singletons from earlier tests
        // Clears the data held by shared singletons, so saved rows and cached results from earlier
        // tests cannot satisfy these asserts.
        Singletons.clearData();
    }

    private <F extends Fragment> F open(F fragment) {
        // Each call builds a new activity and replaces the field, so text() and findViewById then
        // read the latest screen.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when open returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the fragments take the offline path that the offline tests
        // expect.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String standIn(String url) throws Exception {
        // Reads the whole body as UTF-8; try-with-resources closes the stream even when reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static DailyVerse verse(String version, String date) throws Exception {
        // The path has the form /dv/<version>/<date>.json, with the date formatted by
        // Util.getDate.
        return new Gson().fromJson(standIn("http://www.versefeed.example/dv/" + version + "/" + date + ".json"), DailyVerse.class);
    }

    private static JSDailyPlan plan(String slug, String date) throws Exception {
        // Plan paths always use the esv folder, followed by the plan slug and the date.
        return new Gson().fromJson(standIn("http://www.versefeed.example/dp/esv/" + slug + "/" + date + ".json"), JSDailyPlan.class);
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // The offset is in days and may be negative; Calendar.add rolls over months and years, so
        // January 1 with -1 gives December 31 of the year before.
        c.add(Calendar.DAY_OF_YEAR, offset);
        return Util.getDate(c);
    }

    /** Taps the QuickAction item of that title, in the popup the last tap opened. */
    private static void tapAction(String title) {
        // Only the most recent popup is searched, so the button that opens it must be clicked just
        // before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup row = (ViewGroup) popup.getContentView();
        for (int i = 0; i < row.getChildCount(); i++) {
            // contentEquals compares against any CharSequence, so styled text still matches.
            if (title.contentEquals(((TextView) row.getChildAt(i)).getText())) {
                row.getChildAt(i).performClick();
                return;
            }
        }
        // Fails with the missing title rather than silently doing nothing.
        fail("no action " + title);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ----- Verse tab

    @Test
    public void verseTabShowsTodaysVerseThenAnotherDateAndAnotherVersion() throws Exception {
        open(new DailyVerseFragment());
        DailyVerse today = verse("esv", Util.getDate());
        assertTrue(Loop.until(() -> text(R.id.verse_content_textview).contains(today.mVerses.get(0).mText), 10000));
        assertEquals(today.mTranslation, text(R.id.verse_translation_textview));

        shadowOf(activity).clickMenuItem(R.id.menu_choose_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -3);
        // Calendar months and DatePicker months are both zero-based, so the fields pass straight
        // through.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DailyVerse before = verse("esv", day(-3));
        // Both the title and the first verse of the date three days back must appear, so a stale
        // page cannot pass.
        assertTrue(Loop.until(() -> text(R.id.verse_content_textview).contains(before.mTitle)
                && text(R.id.verse_content_textview).contains(before.mVerses.get(0).mText), 10000));

        shadowOf(activity).clickMenuItem(R.id.menu_bible_version);
        // Item 1 selects KJV; the translation label below changes with it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // KJV
        DailyVerse kjv = verse("kjv", Util.getDate());
        assertTrue(Loop.until(() -> text(R.id.verse_content_textview).contains(kjv.mVerses.get(0).mText), 10000));
        assertEquals("King James Version", text(R.id.verse_translation_textview));
    }

    @Test
    public void verseSaveStoresItAndShareBuildsTheText() throws Exception {
        open(new DailyVerseFragment());
        DailyVerse today = verse("esv", Util.getDate());
        assertTrue(Loop.until(() -> text(R.id.verse_content_textview).contains(today.mVerses.get(0).mText), 10000));

        // The save button opens a QuickAction popup, and Save is chosen from it.
        activity.findViewById(R.id.saveBtn).performClick();
        tapAction("Save");
        AppDatabase db = AppDatabase.getInstance(activity);
        assertTrue(Loop.until(() -> {
            try (Cursor cur = db.getOpenHelper().getReadableDatabase().query(
                    "SELECT data FROM JSDVerse WHERE title = ? AND datatype = 'json'", new Object[]{today.mTitle})) {
                return cur.moveToFirst() && cur.getString(0).contains(today.mShareText);
            }
        }, 10000));

        activity.findViewById(R.id.shareBtn).performClick();
        // The share intent is wrapped in a chooser, so the actual SEND intent is read from
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected text is the title, a blank line, the quoted share text, " - ", the title,
        // the translation, a newline and the share URL.
        assertEquals(today.mTitle + "\n\n\"" + today.mShareText + "\" - " + today.mTitle + " " + today.mTranslation + "\n"
                + today.mShareUrl, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void verseTabOfflineKeepsTheStoredVerseAndSaysSo() {
        offline();
        open(new DailyVerseFragment());
        // Offline, nothing is fetched, yet the text view already shows a verse that the fragment
        // had available without the network.
        assertTrue(text(R.id.verse_content_textview).contains("For God so loved the world"));
        activity.findViewById(R.id.saveBtn).performClick();
        tapAction("Chapter");
        // Opening the chapter needs the network, so offline it only shows the offline toast.
        assertEquals(activity.getString(R.string.offline_msg), ShadowToast.getTextOfLatestToast());
    }

    // ----- Plan tab

    private String planPage() {
        WebView web = activity.findViewById(R.id.webPlanview);
        // Returns "" until a page has been loaded, for the same reason as in the polling
        // predicates.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void planTabShowsTodaysPassageAndNextAndPrevMoveADay() throws Exception {
        open(new DailyPlanFragment());
        // The test expects the fragment to show plan index 2 when no plan has been picked.
        String slug = DBConstants.plans[2];
        JSDailyPlan today = plan(slug, day(0)), tomorrow = plan(slug, day(1)), yesterday = plan(slug, day(-1));
        assertTrue(Loop.until(() -> planPage().contains(today.passageHtml), 10000));

        activity.findViewById(R.id.saveBtn).performClick();
        // Next moves one day forward. Prev then returns to today, and a second Prev reaches
        // yesterday.
        tapAction("Next");
        assertTrue(Loop.until(() -> planPage().contains(tomorrow.passageHtml), 10000));
        activity.findViewById(R.id.saveBtn).performClick();
        tapAction("Prev");
        assertTrue(Loop.until(() -> planPage().contains(today.passageHtml), 10000));
        activity.findViewById(R.id.saveBtn).performClick();
        tapAction("Prev");
        assertTrue(Loop.until(() -> planPage().contains(yesterday.passageHtml), 10000));
    }

    @Test
    public void planTabOfflineShowsTheBuiltInPassageAndSaysSo() throws Exception {
        offline();
        open(new DailyPlanFragment());
        // Idling runs the work posted while the fragment loaded, before the page is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Offline, the page is a built-in passage containing "Genesis 1".
        assertTrue(planPage().contains("Genesis 1"));
        // The snackbar's text view is found by the Material library's id.
        View snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.offline_msg), ((TextView) snack).getText().toString());
    }

    // ----- Search tab

    private void search(String words) {
        ((TextView) activity.findViewById(R.id.searchBox)).setText(words);
        activity.findViewById(R.id.searchBtn).performClick();
    }

    @Test
    public void searchListsTheHitsPageByPageAndATapOpensTheChapter() throws Exception {
        open(new DailySearchFragment());
        // The count endpoint's payload is the total number of hits; more than 20 are needed so
        // that a second page exists.
        int hits = new Gson().fromJson(standIn("http://bst-api.dorrerex.com/search/count?q=the&version=esv"),
                bellanix.dailybible.model.SearchCount.class).mPayload;
        assertTrue(hits > 20);
        ListView list = activity.findViewById(R.id.searchListView);
        search("the");
        // The first search lists one page of 20 rows.
        assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20, 10000));
        shadowOf(activity).clickMenuItem(R.id.menu_action_refresh);
        // Refresh loads the remaining rows until the list holds every hit.
        assertTrue(Loop.until(() -> list.getAdapter().getCount() == hits, 10000));
        bellanix.dailybible.model.SearchItem first = (bellanix.dailybible.model.SearchItem) list.getAdapter().getItem(0);
        assertTrue(first.mText.toLowerCase().contains("the"));

        // performItemClick receives a freshly built view for row 0, and both position and id are
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent chapter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        // The chapter's href is passed to ChapterActivity as the URL extra.
        assertEquals(first.mChapter.href, chapter.getStringExtra("bellanix.dailybible.dailybible_chapter.url_extra"));
    }

    @Test
    public void searchesShareOneQueueAndALaterSearchScreenShowsRowsThroughItself() throws Exception {
        // Volley's thread count is taken before any search. After three requests at most four more
        // threads may exist, which holds only if the searches share one request queue.
        long threads = DevotionsTest.volleyThreads();
        open(new DailySearchFragment());
        ListView list = activity.findViewById(R.id.searchListView);
        search("the");
        assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20, 10000));
        shadowOf(activity).clickMenuItem(R.id.menu_action_refresh);
        assertTrue(Loop.until(() -> list.getAdapter().getCount() > 20, 10000));
        search("God");
        assertTrue(Loop.until(() -> list.getAdapter().getCount() > 0, 10000));
        assertTrue(DevotionsTest.volleyThreads() <= threads + 4);

        // A second open builds a new activity, and its rows must use that new activity as their
        // context.
        open(new DailySearchFragment());
        ListView later = activity.findViewById(R.id.searchListView);
        search("the");
        assertTrue(Loop.until(() -> later.getAdapter() != null && later.getAdapter().getCount() == 20, 10000));
        assertSame(activity, later.getAdapter().getView(0, null, later).getContext());
    }

    /** Long-clicks the row and picks the action of the contextual bar that opens. */
    private void act(ListView list, int row, int action) throws Exception {
        // Calls the long-click listener directly with a fresh row view, using the row index as the
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        Fragment search = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Reflection reads the private mActionMode field that the long click started, so one of
        // its menu actions can be run.
        java.lang.reflect.Field mode = DailySearchFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((android.view.ActionMode) mode.get(search)).getMenu().performIdentifierAction(action, 0);
    }

    @Test
    public void aHitWithoutItsChapterIsListedCopiedSharedAndSavedUnderItsTitle() throws Exception {
        open(new DailySearchFragment());
        ListView list = activity.findViewById(R.id.searchListView);
        search("the");
        assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20, 10000));
        bellanix.dailybible.model.SearchItem hit = (bellanix.dailybible.model.SearchItem) list.getAdapter().getItem(0);
        // With the chapter removed, copying, sharing and saving must still work from the title and
        // text alone.
        hit.mChapter = null;   // as the search API may send a hit
        // Copy, share and save are all expected to produce the title, a newline and the hit text.
        String text = hit.mTitle + "\n" + hit.mText;
        assertEquals(hit.mTitle, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.searchTitleTextView)).getText().toString());

        act(list, 0, R.id.action_copy);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        act(list, 0, R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        act(list, 0, R.id.action_saave);
        AppDatabase db = AppDatabase.getInstance(activity);
        assertTrue(Loop.until(() -> {
            try (Cursor cur = db.getOpenHelper().getReadableDatabase().query(
                    "SELECT data FROM JSDVerse WHERE title = ? AND datatype = 'html'", new Object[]{hit.mTitle})) {
                return cur.moveToFirst() && cur.getString(0).equals(text);
            }
        }, 10000));
    }

    @Test
    public void searchWithoutHitsSaysSo() throws Exception {
        open(new DailySearchFragment());
        search("zebra");
        // The info layout becomes visible once the search returns no hits.
        assertTrue(Loop.until(() -> activity.findViewById(R.id.searchInfoLayout).getVisibility() == View.VISIBLE, 10000));
        // The message is the no-results string formatted with the query.
        assertEquals(activity.getString(R.string.search_msg_no_results, "zebra"), text(R.id.search_msg_textview));
    }

    @Test
    public void searchOfflineSaysSo() {
        offline();
        open(new DailySearchFragment());
        search("the");
        // Offline, the search shows a toast and leaves the list empty.
        assertEquals(activity.getString(R.string.offline_search_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.searchListView)).getCount());
    }
}
