/*
 * Walks IndexActivity from its 66 books into a book's chapters, back to the books, and then to a
 * chosen chapter, which finishes the screen with the choice in its result.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class IndexActivityTest {

    @Test
    public void picksABookThenAChapterForBothCallers() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView list = index.findViewById(R.id.index_list);
        assertEquals(66, list.getCount());

        // Back from a book's chapters returns to the books.
        shadowOf(list).performItemClick(0);
        // Position 0 opens the first book's 50 chapters; Back must return to the books without
        // finishing.
        assertEquals(50, list.getCount());
        index.onBackPressed();
        assertFalse(index.isFinishing());
        assertEquals("Genesis", list.getAdapter().getItem(0));

        // Position 18 is the nineteenth book, listed with 150 chapters; item 22 is its chapter 23.
        shadowOf(list).performItemClick(18);
        assertEquals(150, list.getCount());
        assertEquals("Psalms 23", list.getAdapter().getItem(22));
        shadowOf(list).performItemClick(22);

        assertTrue(index.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(index).getResultCode());
        Intent result = shadowOf(index).getResultIntent();
        // The result carries the choice twice: as a book code with a chapter number, and as book
        // index 18 with chapter 23 under the bible_index keys.
        assertEquals("ps", result.getStringExtra("bellanix.dailybible.dailybible_chapter.book_extra"));
        assertEquals(23, result.getIntExtra("bellanix.dailybible.dailybible_chapter.chapter_extra", 0));
        assertEquals(18, result.getIntExtra("bible_index.book", 0));
        assertEquals(23, result.getIntExtra("bible_index.chapter", 0));
    }
}
