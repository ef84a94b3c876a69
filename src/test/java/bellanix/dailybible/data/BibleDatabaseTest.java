/*
 * Opens the Bible database shipped with the app and reads Genesis 1 in the default translation,
 * checking its verse count and first verse. It then checks that asking for a translation that is
 * not shipped returns an empty list instead of failing.
 */
package bellanix.dailybible.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bellanix.dailybible.model.BibleData;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BibleDatabaseTest {
    @Test
    public void readsAChapterFromTheShippedDatabase() {
        BibleDatabase db = new BibleDatabase(RuntimeEnvironment.getApplication());
        ArrayList<BibleData> ch = db.getChapter("ge", 1);
        assertEquals(31, ch.size());
        assertEquals(1, ch.get(0).getVerse());
        assertTrue(ch.get(0).getVersetext().startsWith("In the beginning"));
        // The three-argument overload names the translation; for one with no data the result is
        // empty, not null or an exception.
        assertTrue(db.getChapter("web", "ge", 1).isEmpty());   // another translation is not shipped
        db.closeDB();
    }
}
