/*
 * Tests the Room database and the managers built on it. Before each test, the cached database and
 * manager singletons are cleared so each test opens its own instance. Queries run on another
 * thread through off, and LiveData results are awaited through observe or Loop.until. The tests
 * cover moving a hand-built version 9 SQLite file to version 10, putting, reading and deleting
 * metadata, and how saving devotion and podcast feeds keeps, updates or drops rows.
 */
package bellanix.dailybible.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bellanix.dailybible.Loop;
import bellanix.dailybible.model.DVerse;
import bellanix.dailybible.model.Devotion;
import bellanix.dailybible.model.DevotionRequest;
import bellanix.dailybible.model.Podcast;
import bellanix.dailybible.util.DevotionManager;
import bellanix.dailybible.util.MetadataManager;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private Context ctx;

    @Before
    public void freshDatabase() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields between tests, so without this getInstance would hand
        // back a database bound to an earlier test's application.
        bellanix.dailybible.Singletons.clearData();
    }

    /** Room refuses queries on the main thread, as the app's callers know: run them on another one. */
    static <T> T off(Callable<T> c) throws Exception {
        // Each call gets its own single-thread executor and waits at most 10 seconds; a slow query
        // fails the test with a TimeoutException instead of hanging it.
        return Executors.newSingleThreadExecutor().submit(c).get(10, TimeUnit.SECONDS);
    }

    /**
     * Observes forever and waits up to 5 seconds for a non-null value; if none arrives in time,
     * null is returned.
     */
    static <T> T observe(LiveData<T> data) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        Loop.until(() -> value.get() != null, 5000);
        return value.get();
    }

    @Test
    public void version9DatabaseMigratesTo10WithItsRows() throws Exception {
        // The file is created at the path Room will open, with the old schema written by hand, so
        // getInstance has to migrate it instead of creating a new database.
        File file = ctx.getDatabasePath(AppDatabase.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table JSDVerse (_id integer primary key autoincrement, title text not null, data text not null, url text, datatype text)");
        old.execSQL("create table JSDPlan (_id integer primary key autoincrement, title text not null, data text not null)");
        old.execSQL("create table JSMET (_id integer primary key autoincrement, name text, value text)");
        old.execSQL("create table DV (_id integer primary key autoincrement, dvdate text, dvver text, data text)");
        old.execSQL("create table JSDEV (_id integer primary key autoincrement, title text, des text, local text, remote text)");
        // Two rows go into Devotion below, with type 1 and type 2; after migration only the type 1
        // row is expected among the devotions.
        old.execSQL("CREATE TABLE Devotion (_id integer primary key autoincrement, devotionId integer key, type integer, name text, hostName text, feedUrl text, isDefault integer, sequence integer)");
        old.execSQL("INSERT INTO JSDVerse (title, data, url) VALUES (?,?,?)", new Object[]{"John 3:16", "For God so loved", "u"});
        old.execSQL("INSERT INTO JSDPlan (title, data) VALUES (?,?)", new Object[]{"Genesis 1", "<p>In the beginning</p>"});
        old.execSQL("INSERT INTO JSMET (name, value) VALUES (?,?)", new Object[]{"version_ESV", "3"});
        old.execSQL("INSERT INTO DV (dvdate, dvver, data) VALUES (?,?,?)", new Object[]{"2026-12-18", "ESV", "{\"title\":\"Psalm 23:1\"}"});
        old.execSQL("INSERT INTO JSDEV (title, des, local, remote) VALUES (?,?,?,?)", new Object[]{"Morning", "d", "/f.mp3", "http://a/f.mp3"});
        old.execSQL("INSERT INTO Devotion (devotionId, type, name, hostName, feedUrl, isDefault, sequence) VALUES (?,?,?,?,?,?,?)", new Object[]{7, 1, "Daily Light", "Host", "http://feeds/d", 1, 1});
        old.execSQL("INSERT INTO Devotion (devotionId, type, name, hostName, feedUrl, isDefault, sequence) VALUES (?,?,?,?,?,?,?)", new Object[]{8, 2, "A Podcast", "Host", "http://feeds/p", 1, 2});
        // Setting the SQLite user version to 9 makes Room treat the file as the older schema and
        // run its migration to 10.
        old.setVersion(9);
        old.close();

        AppDatabase db = AppDatabase.getInstance(ctx);
        DVerse verse = off(() -> db.dVerseDao().getVerse("2026-12-18", "ESV"));
        assertEquals("{\"title\":\"Psalm 23:1\"}", verse.getData());
        // datatype was left out of the insert, so it must still read null after migration.
        assertNull(verse.getDataType());
        assertEquals("3", off(() -> new MetadataManager(ctx).getMeta("version_ESV").getValue()));
        assertEquals("Morning", off(() -> db.jsDevDao().getDev("/f.mp3").getTitle()));
        // Each table holds one row, so the cross join yields exactly one; JSDPlan had no url
        // column in version 9, so the migration must add it, and it reads null.
        assertEquals("Genesis 1|null|John 3:16|u", off(() -> {
            try (Cursor c = db.query("SELECT p.title, p.url, v.title, v.url FROM JSDPlan p, JSDVerse v", null)) {
                c.moveToFirst();
                return c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3);
            }
        }));
        List<Devotion> devotions = observe(db.devotionDao().getDevotions());
        // Only one of the two migrated rows is listed, the type 1 row named Daily Light.
        assertEquals(1, devotions.size());
        assertEquals("Daily Light", devotions.get(0).getDevotionName());
        // Reading the version from the open helper confirms the file itself now records 10.
        assertEquals(10, off(() -> db.getOpenHelper().getReadableDatabase().getVersion()).intValue());
    }

    @Test
    public void metadataManagerPutsReadsAndDeletesAValue() throws Exception {
        MetadataManager mm = new MetadataManager(ctx);
        // Putting the same name twice must leave a single value, the later one: 6, not 5.
        off(() -> { mm.putMeta("last_ESV", "5"); mm.putMeta("last_ESV", "6"); return null; });
        assertEquals("6", off(() -> mm.getMeta("last_ESV").getValue()));
        off(() -> { mm.deleteMeta("last_ESV"); return null; });
        // After deleteMeta, getMeta returns null instead of an empty entry.
        assertNull(off(() -> mm.getMeta("last_ESV")));
    }

    @Test
    public void devotionManagerSavesDevotionsAndPodcastsAndListsThem() throws Exception {
        // The feed holds two default devotions with sequence 2 and 1, and two podcasts of which
        // only id 9 is default.
        DevotionRequest feed = new Gson().fromJson("{\"devotions\":["
                + "{\"id\":3,\"devotionName\":\"Daily Light\",\"hostName\":\"Bagster\",\"feedUrl\":\"http://f/3\",\"default\":true,\"sequence\":2},"
                + "{\"id\":4,\"devotionName\":\"Morning\",\"hostName\":\"Spurgeon\",\"feedUrl\":\"http://f/4\",\"default\":true,\"sequence\":1}],"
                + "\"podcasts\":[{\"id\":9,\"podcastName\":\"Bible Talk\",\"hostName\":\"Host\",\"feedUrl\":\"http://f/9\",\"default\":true,\"sequence\":1},"
                + "{\"id\":10,\"podcastName\":\"Off\",\"hostName\":\"Host\",\"feedUrl\":\"http://f/10\",\"default\":false,\"sequence\":2}]}", DevotionRequest.class);
        DevotionManager dm = DevotionManager.get(ctx);
        dm.setDevotions(feed.devotions);
        dm.setPodcasts(feed.podcasts);

        AtomicReference<List<Devotion>> devotions = new AtomicReference<>();
        // getDevotions(true) is expected to give both devotions while getPodcasts(false) gives one
        // podcast, so false leaves out the podcast whose default is false.
        dm.getDevotions(true).observeForever(devotions::set);
        AtomicReference<List<Podcast>> podcasts = new AtomicReference<>();
        dm.getPodcasts(false).observeForever(podcasts::set);
        assertTrue(Loop.until(() -> devotions.get() != null && devotions.get().size() == 2
                && podcasts.get() != null && podcasts.get().size() == 1, 5000));
        // Morning is listed second in the feed but comes first here, because its sequence is 1.
        assertEquals("Morning", devotions.get().get(0).getDevotionName());
        assertEquals("Bible Talk", podcasts.get().get(0).getPodcastName());

        // A later feed without podcast 9 drops it and keeps the user's choice for podcast 10.
        feed.podcasts.remove(0);
        feed.podcasts.get(0).setFeedUrl("http://f/10b");
        dm.setPodcasts(feed.podcasts);
        AtomicReference<List<Podcast>> all = new AtomicReference<>();
        dm.getPodcasts(true).observeForever(all::set);
        // The wait ends only once the new URL shows, so the check below reads the updated row
        // rather than the old one.
        assertTrue(Loop.until(() -> all.get() != null && all.get().size() == 1
                && "http://f/10b".equals(all.get().get(0).getFeedUrl()), 5000));
        // Podcast 10 stays marked not default after the update.
        assertFalse(all.get().get(0).isDefault);
    }
}
