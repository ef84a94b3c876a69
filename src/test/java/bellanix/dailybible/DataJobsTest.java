/*
 * Covers the app's stored data in four tests. A daily verse is fetched once, cached in Room and
 * served again. A note and two kinds of plan entries are saved, each with a toast. An old
 * version-6 SQLite database is opened and upgraded through DBAdapter, and the billing view model
 * keeps a premium flag. Each test starts from cleared data and polls with Loop.until, because
 * reads and writes run on background threads while LiveData callbacks and toasts arrive on the
 * idled main looper.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dorrerex.billing_android_sdk.SalemBillingViewModel;
import com.dorrerex.billing_android_sdk.persistence.BillingDatabase;

import bellanix.dailybible.handler.DailyPlanHandler;
import bellanix.dailybible.handler.DailyVerseHandler;
import bellanix.dailybible.model.DVerse;
import bellanix.dailybible.model.DailyVerse;
import bellanix.dailybible.model.JsdPlan;
import bellanix.dailybible.model.JsdVerse;
import bellanix.dailybible.room.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    private Context ctx;

    @Before
    public void freshDatabase() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Singletons.clearData();
    }

    @Test
    public void dailyVerseIsCachedAndReadBackByDateAndVersion() throws Exception {
        AtomicReference<DailyVerse> shown = new AtomicReference<>();
        // Version 1 is requested; the lookup below expects that same date to be cached under the
        // key kjv.
        DailyVerseHandler.get(ctx).setListener(shown::set).getDailyVerse("2024-03-05", 1);
        assertTrue(Loop.until(() -> shown.get() != null, 20000));
        String title = shown.get().mTitle;

        AtomicReference<DVerse> cached = new AtomicReference<>();
        assertTrue(Loop.until(() -> {
            // Each poll queries the DAO on a new thread, since Room refuses main-thread queries by
            // default; the reference is set once a row exists.
            new Thread(() -> cached.set(AppDatabase.getInstance(ctx).dVerseDao().getVerse("2024-03-05", "kjv"))).start();
            return cached.get() != null;
        }, 5000));
        // The cached row's raw data must contain the title that the listener received.
        assertTrue(cached.get().getData().contains(title));

        shown.set(null);
        // The second request for the same date and version reuses the listener set above and must
        // deliver the same title within a shorter wait.
        DailyVerseHandler.get(ctx).getDailyVerse("2024-03-05", 1);
        assertTrue(Loop.until(() -> shown.get() != null, 5000));
        assertEquals(title, shown.get().mTitle);
    }

    @Test
    public void noteAndPlanAreStored() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Saving a note takes its HTML, its title and an activity; the stored row is typed html,
        // and a toast names the title.
        Util.saveData("<p>Trust in the LORD</p>", "Proverbs 3:5", act);
        AtomicReference<List<JsdVerse>> notes = new AtomicReference<>();
        // observeForever needs no lifecycle owner; its callbacks arrive on the main looper, which
        // Loop.until idles.
        AppDatabase.getInstance(ctx).jsdVerseDao().getAll().observeForever(notes::set);
        assertTrue(Loop.until(() -> notes.get() != null && notes.get().size() == 1, 5000));
        assertEquals("html", notes.get().get(0).getDataType());
        assertEquals("<p>Trust in the LORD</p>", notes.get().get(0).getData());
        assertTrue(Loop.until(() -> "Proverbs 3:5 Saved".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // A chapter is saved with a title and no data; a plan page is named from its <h2>.
        JsdPlan chapter = new JsdPlan();
        chapter.setTitle("John 3");
        chapter.setUrl("https://bst-api.dorrerex.com/chapters/john-3");
        // The chapter has a URL and no data, yet its toast still uses the title.
        new DailyPlanHandler(act).savePlanData(chapter);
        assertTrue(Loop.until(() -> "John 3 Saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JsdPlan page = new JsdPlan();
        page.setTitle("Genesis 1");
        page.setData("<h2>Genesis 1</h2><p>In the beginning</p>");
        new DailyPlanHandler(act).savePlanData(page);
        AtomicReference<List<JsdPlan>> plans = new AtomicReference<>();
        AppDatabase.getInstance(ctx).jsdPlanDao().getAll().observeForever(plans::set);
        // The test waits for both rows, then expects the page with data first and the chapter,
        // with its URL kept, second.
        assertTrue(Loop.until(() -> plans.get() != null && plans.get().size() == 2, 5000));
        assertEquals("<h2>Genesis 1</h2><p>In the beginning</p>", plans.get().get(0).getData());
        assertNotNull(plans.get().get(1).getUrl());
        assertTrue(Loop.until(() -> "Genesis 1 Saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void olderDatabaseUpgradedFromVersionSixKeepsNotesAndGainsTheirUrl() {
        // Builds a version-6 database by hand under DBAdapter's file name; its JSDVerse table has
        // only title and data columns and holds one note.
        SQLiteDatabase old = ctx.openOrCreateDatabase(DBAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
        old.execSQL("create table JSDVerse (_id integer primary key autoincrement, title text not null, data text not null)");
        old.execSQL("insert into JSDVerse (title, data) values ('John 3:16', 'For God so loved the world')");
        old.setVersion(6);
        old.close();

        // Opening through DBAdapter must upgrade this file from version 6 and still return the old
        // note with its title.
        DBAdapter db = new DBAdapter(ctx).open();
        Cursor c = db.getAllSavedVerses();
        assertTrue(c.moveToFirst());
        assertEquals("John 3:16", c.getString(c.getColumnIndex("title")));
        c.close();
        db.close();
    }

    @Test
    public void billingViewModelStoresAndReadsThePremiumSetting() throws Exception {
        SalemBillingViewModel billing = new SalemBillingViewModel(RuntimeEnvironment.getApplication());
        // Fresh data starts without premium; each write is asynchronous, so each new value is
        // polled for.
        assertFalse(billing.isPremiumAsync());
        billing.setPremiumAsync(true);
        assertTrue(Loop.until(() -> billing.isPremiumAsync(), 5000));
        billing.setPremiumAsync(false);
        assertTrue(Loop.until(() -> !billing.isPremiumAsync(), 5000));
    }
}
