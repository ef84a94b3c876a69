/*
 * Robolectric tests of ChapterActivity under AppTestRunner. They cover reading and moving between
 * chapters, choosing a chapter from the index, a chapter that fails to load, and unbinding the
 * player when the reader is destroyed. Each test starts the activity from intent extras. Chapters
 * load asynchronously, so each test polls with Loop.until before checking the screen.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ChapterActivityTest {

    /**
     * getText() returns a CharSequence, so contentEquals compares its characters rather than using
     * String equality.
     */
    private static boolean shows(Activity activity, String title) {
        return title.contentEquals(((TextView) activity.findViewById(R.id.title_textView)).getText());
    }

    @Test
    public void readsNavigatesAndPicksFromTheIndex() throws Exception {
        // Book code "ge", chapter "1" as a String and version 3 open Genesis 1.
        Intent intent = new Intent()
                .putExtra(ChapterFragment.BOOK_EXTRA, "ge")
                .putExtra(ChapterFragment.CHAPTER_EXTRA, "1")
                .putExtra(ChapterFragment.VERSION_EXTRA, 3);
        ChapterActivity activity = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        assertTrue(Loop.until(() -> shows(activity, "Genesis 1"), 10000));
        String text = ((TextView) activity.findViewById(R.id.content_textView)).getText().toString();
        assertTrue(text, text.startsWith("1. In the beginning God created the heaven and the earth."));

        // Next moves to Genesis 2 and previous back to Genesis 1, each awaited through the title.
        activity.findViewById(R.id.nextButton).performClick();
        assertTrue(Loop.until(() -> shows(activity, "Genesis 2"), 10000));
        activity.findViewById(R.id.previousButton).performClick();
        assertTrue(Loop.until(() -> shows(activity, "Genesis 1"), 10000));

        // The index button opens IndexActivity for a result; it returns Psalms 23 (IndexActivityTest).
        activity.findViewById(R.id.indexButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), started.getComponent().getClassName());
        // The result gives the chapter as an int, while the starting intent gave it as a String.
        Intent result = new Intent().putExtra(ChapterFragment.BOOK_EXTRA, "ps").putExtra(ChapterFragment.CHAPTER_EXTRA, 23);
        // Delivers the result as if IndexActivity had finished with RESULT_OK, without running
        // that activity.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        assertTrue(Loop.until(() -> shows(activity, "Psalms 23"), 10000));
        text = ((TextView) activity.findViewById(R.id.content_textView)).getText().toString();
        assertTrue(text, text.startsWith("1. The LORD is my shepherd; I shall not want."));
    }

    @Test
    public void aChapterThatCannotBeLoadedSaysSo() throws Exception {
        // The chapter is given as a URL instead of book and chapter extras, and this test expects
        // the load to fail.
        Intent intent = new Intent().putExtra(ChapterFragment.URL_EXTRA, "https://bst-api.dorrerex.com/chapters/kjv/ge/50");
        Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        assertTrue(Loop.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("The chapter could not be loaded", ShadowToast.getTextOfLatestToast());
        // After the failure the progress dialog must be dismissed, not left showing.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheReaderLetsGoOfThePlayer() throws Exception {
        StartScreen.host();
        Intent intent = new Intent().putExtra(ChapterFragment.BOOK_EXTRA, "ge")
                .putExtra(ChapterFragment.CHAPTER_EXTRA, "1").putExtra(ChapterFragment.VERSION_EXTRA, 3);
        ActivityController<ChapterActivity> reader = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        assertTrue(Loop.until(() -> shows(reader.get(), "Genesis 1"), 10000));
        // Counts bound service connections once the chapter is shown. Destroying the reader must
        // remove exactly one of them, the one it held.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        reader.pause().stop().destroy();
        assertEquals(bound - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
