package bellanix.dailybible.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import org.junit.Test;

public class DailyVerseTest {
    @Test
    public void readsTheFeedsJson() {
        DailyVerse v = new Gson().fromJson("{\"title\":\"Psalm 23:1\",\"book\":\"Psalms\",\"chapter\":\"23\","
                + "\"verses\":[{\"verseNum\":1,\"text\":\"The LORD is my shepherd\"}]}", DailyVerse.class);
        assertEquals("Psalm 23:1", v.mTitle);
        assertEquals("23", v.mChapter);
    }
}
