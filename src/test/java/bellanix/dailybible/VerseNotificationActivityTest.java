/*
 * Checks the verse screen opened from a notification, and the chapter view model behind the
 * reader. The first test passes the verse's translation, book, chapter and verse as extras, waits
 * for the text to load, then taps Read and checks the reader's extras. The second test asks one
 * view model for three chapters in a row. It checks that only the last one reaches the observer
 * and that the requests share one network queue. That queue's threads must end when the view model
 * store is cleared.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import java.util.ArrayList;
import java.util.List;

import bellanix.dailybible.viewModels.ChapterViewModel;

@RunWith(AppTestRunner.class)
public class VerseNotificationActivityTest {

    @Test
    public void showsTheVerseItWasGiven() throws Exception {
        // Chapter and verse travel as strings and the translation as a short code; title and
        // reference are shown exactly as given.
        Intent intent = new Intent().putExtra("translation", "kjv").putExtra("book", "joh")
                .putExtra("chapter", "3").putExtra("verse", "16")
                .putExtra("title", "Verse of the day").putExtra("reference", "John 3:16");
        VerseNotificationActivity activity = Robolectric.buildActivity(VerseNotificationActivity.class, intent).setup().get();
        TextView verse = activity.findViewById(R.id.verse_textView);
        // The verse text arrives asynchronously, so the test waits up to 10 seconds for the
        // TextView to be filled.
        assertTrue(Loop.until(() -> verse.getText().length() > 0, 10000));
        assertEquals("For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him "
                + "should not perish, but have everlasting life.", verse.getText().toString());
        assertEquals("Verse of the day", ((TextView) activity.findViewById(R.id.info_textView)).getText().toString());
        assertEquals("John 3:16", ((TextView) activity.findViewById(R.id.reference_textView)).getText().toString());

        // Read opens the chapter in the reader, in ChapterActivity's numbering (kjv = 3).
        activity.findViewById(R.id.read_button).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), read.getComponent().getClassName());
        // The reader takes its version as an int, so the kjv code must be mapped to 3; the default
        // of -1 would show the extra was missing.
        assertEquals(3, read.getIntExtra(ChapterFragment.VERSION_EXTRA, -1));
        assertEquals("joh", read.getStringExtra(ChapterFragment.BOOK_EXTRA));
        assertEquals("3", read.getStringExtra(ChapterFragment.CHAPTER_EXTRA));
    }

    @Test
    public void chaptersAskedForInTurnShareOneQueueAndOnlyTheLastIsShown() throws Exception {
        ViewModelStore store = new ViewModelStore();
        ChapterViewModel model = new ViewModelProvider(store,
                ViewModelProvider.AndroidViewModelFactory.getInstance(RuntimeEnvironment.getApplication()))
                .get(ChapterViewModel.class);
        // Network threads are counted before any request, so growth and later shutdown are
        // measured against this baseline.
        long before = DevotionsTest.volleyThreads();
        List<String> shown = new ArrayList<>();
        // Only the first chapter's LiveData is observed, yet Genesis 3 must arrive through it, so
        // the later calls feed the same stream.
        model.getChapter("kjv", "ge", 1).observeForever(chapter -> shown.add(chapter.mTitle));
        model.getChapter("kjv", "ge", 2);
        model.getChapter("kjv", "ge", 3);
        assertTrue(Loop.until(() -> shown.contains("Genesis 3"), 10000));
        // Waits two more seconds for a late answer from an earlier chapter; the result is ignored
        // because this wait is expected to time out.
        Loop.until(() -> shown.size() > 1, 2000);   // an earlier chapter answering late must not show
        assertEquals(List.of("Genesis 3"), shown);
        assertTrue(DevotionsTest.volleyThreads() - before <= 4);   // one queue: four network threads

        // Clearing the store clears the view model, which must stop its queue so the thread count
        // falls back to the baseline.
        store.clear();
        assertTrue(Loop.until(() -> DevotionsTest.volleyThreads() == before, 5000));
    }
}
