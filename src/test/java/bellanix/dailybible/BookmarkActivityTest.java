/*
 * Tests the bookmark screen under AppTestRunner with Robolectric. The first test saves a verse, a
 * note, a plan and a reader chapter through the app's own saving code. It then checks the order of
 * each tab's list and which screen and content each item opens. The second test opens an item that
 * has no title and checks that sharing still shows a list. Saves reach the list asynchronously, so
 * counts are awaited with Loop.until instead of read at once.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import bellanix.dailybible.handler.DailyPlanHandler;
import bellanix.dailybible.model.JsdPlan;
import bellanix.dailybible.model.JsdVerse;
import bellanix.dailybible.room.AppDatabase;

@RunWith(AppTestRunner.class)
public class BookmarkActivityTest {

    @Test
    public void listsSavedItemsNewestFirstAndOpensEach() throws Exception {
        // A fresh database for this test's application (the instance is static).
        Singletons.clearData();
        // setup() runs the activity through create, start and resume, so the list exists before
        // anything is saved.
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.bookmark_list);

        // A daily verse (JSON, as the verse tab saves it), then a note, then a plan.
        JsdVerse verse = new JsdVerse();
        verse.setTitle("John 3:16");
        verse.setData("{\"title\":\"John 3:16\",\"translation\":\"KJV\",\"verses\":[{\"verseNum\":16,\"text\":\"For God so loved the world\"}]}");
        verse.setDataType("json");
        // The verse is saved on its own thread and joined, so the write has finished before the
        // list is polled.
        Thread save = new Thread(() -> AppDatabase.getInstance(activity).jsdVerseDao().saveVerse(verse));
        save.start();
        save.join();
        // The list fills in asynchronously, so the count is polled with a limit of 10000 rather
        // than checked once.
        assertTrue(Loop.until(() -> list.getCount() == 1, 10000));
        Util.saveData("Remember the sabbath day", "My note", activity);
        JsdPlan plan = new JsdPlan();
        plan.setTitle("Genesis 1");
        plan.setData("<html><body><h2>Genesis 1</h2>In the beginning</body></html>");
        new DailyPlanHandler(activity).savePlanData(plan);
        // Three items are saved but only two show: the plan belongs to the second tab.
        assertTrue(Loop.until(() -> list.getCount() == 2, 10000));
        // The note, saved after the verse, comes first, so the list is newest first.
        assertEquals("My note", list.getAdapter().getItem(0));
        assertEquals("John 3:16", list.getAdapter().getItem(1));

        // Position 1 is the verse; its screen renders the JSON verse as "16. text".
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        BookmarkDisplayVerseActivity verseScreen = Robolectric.buildActivity(BookmarkDisplayVerseActivity.class, open).setup().get();
        String shown = ((TextView) verseScreen.findViewById(R.id.verse_content_textview)).getText().toString();
        // The shown text is the assertion message, so a failure prints what was displayed.
        assertTrue(shown, shown.contains("16. For God so loved the world"));

        shadowOf(list).performItemClick(0);
        open = shadowOf(activity).getNextStartedActivity();
        BookmarkDisplayActivity noteScreen = Robolectric.buildActivity(BookmarkDisplayActivity.class, open).setup().get();
        WebView web = noteScreen.findViewById(R.id.webDetView);
        // The note screen shows its content in a WebView, so the check reads the HTML last loaded
        // into it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Remember the sabbath day"));

        ((TabLayout) activity.findViewById(R.id.bookmark_tabs)).getTabAt(1).select();
        // Tab 1 lists plans, so only the one plan shows.
        assertTrue(Loop.until(() -> list.getCount() == 1, 10000));
        shadowOf(list).performItemClick(0);
        open = shadowOf(activity).getNextStartedActivity();
        BookmarkDisplayActivity planScreen = Robolectric.buildActivity(BookmarkDisplayActivity.class, open).setup().get();
        web = planScreen.findViewById(R.id.webDetView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("In the beginning"));

        // A chapter saved in the reader opens in the reader again.
        Intent psalm = new Intent().putExtra(ChapterFragment.BOOK_EXTRA, "ps")
                .putExtra(ChapterFragment.CHAPTER_EXTRA, "23").putExtra(ChapterFragment.VERSION_EXTRA, 3);
        // Version 3 with book "ps" and chapter "23" loads Psalms 23 in the reader.
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, psalm).setup().get();
        TextView title = reader.findViewById(R.id.title_textView);
        assertTrue(Loop.until(() -> "Psalms 23".contentEquals(title.getText()), 10000));
        reader.findViewById(R.id.saveButton).performClick();
        // The list is still on tab 1. The saved chapter joins the plan there and, as the newest
        // item, sits at position 0.
        assertTrue(Loop.until(() -> list.getCount() == 2, 10000));
        assertEquals("Psalms 23", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        open = shadowOf(activity).getNextStartedActivity();
        // A saved chapter opens the reader again, not a bookmark display screen.
        assertEquals(ChapterActivity.class.getName(), open.getComponent().getClassName());
        ChapterActivity saved = Robolectric.buildActivity(ChapterActivity.class, open).setup().get();
        TextView savedTitle = saved.findViewById(R.id.title_textView);
        assertTrue(Loop.until(() -> "Psalms 23".contentEquals(savedTitle.getText()), 10000));
        String text = ((TextView) saved.findViewById(R.id.content_textView)).getText().toString();
        assertTrue(text, text.startsWith("1. The LORD is my shepherd; I shall not want."));
    }

    @Test
    public void sharesAnItemSavedWithoutATitle() {
        // The intent carries url and details but no title, which is the case under test.
        Intent open = new Intent().putExtra("url", "https://www.example.org/devotions/be-still")
                .putExtra("details", "<p>Be still, and know that I am God.</p>");
        BookmarkDisplayActivity screen = Robolectric.buildActivity(BookmarkDisplayActivity.class, open).setup().get();
        shadowOf(screen).clickMenuItem(R.id.detshare);
        // Choosing share from the menu shows an alert dialog with the share list.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());   // the share list
    }
}
