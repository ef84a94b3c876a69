/*
 * Runs the Devotions tab fragment in a bare FragmentActivity and follows taps from it into the
 * settings dialog, a feed screen, an episode screen and a devotion entry, checking the rows each
 * one lists. The rows helper reads a list's laid-out rows as text or text|about strings, tap finds
 * a row by its text and clicks it the way its list expects, and settle polls while advancing the
 * main looper clock. Robolectric does not start the screens a tap opens, so each test takes the
 * started intent from the launching activity's shadow and builds the screen from it. The 1600dp
 * height keeps every row laid out, since rows reads only child views.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.util.DevotionManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The Devotions tab, its settings dialog and the feed screens, against the stand-in's devotion feed and RSS feeds. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DevotionsTest {
    /**
     * Set by showTab and by the leave-and-return test; started intents and the settings dialog are
     * looked up through it.
     */
    private FragmentActivity host;

    /** Each test starts on an empty database: the app keeps its database and DevotionManager in static fields. */
    @Before
    public void freshDatabase() throws Exception {
        Singletons.clearData();
    }

    /** The rows of a RecyclerView or ListView as "text|about" (about left out when hidden or empty). */
    private static List<String> rows(View list, int textId, int aboutId) {
        List<String> rows = new ArrayList<>();
        android.view.ViewGroup group = (android.view.ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = group.getChildAt(i).findViewById(textId), about = group.getChildAt(i).findViewById(aboutId);
            // Rows without the text view are skipped; a row reading Quiet Hour with a visible
            // about of Old Mill Chapel gives Quiet Hour|Old Mill Chapel.
            if (text == null) continue;
            boolean showsAbout = about != null && about.getVisibility() == View.VISIBLE && about.getText().length() > 0;
            rows.add(text.getText() + (showsAbout ? "|" + about.getText() : ""));
        }
        return rows;
    }

    /** Like Loop.until, letting the main looper's clock run on too (for delayed redraws). */
    private static boolean settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        return Loop.until(() -> {
            // idleFor moves the looper clock 50 ms on each poll, so delayed posts run that plain
            // idle would leave pending; the whole wait is capped at 15 seconds.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return done.getAsBoolean();
        }, 15_000);
    }

    private RecyclerView showTab() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and builds its view before the lookup below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DailyDevotionsFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.devotion_recycler_view);
        assertTrue(settle(() -> showsBothFeeds(list)));
        return list;
    }

    /** True once the tab shows rows of both its lists, the podcasts and the devotions. */
    private static boolean showsBothFeeds(RecyclerView list) {
        return rows(list, R.id.devotion_text, R.id.devotion_about)
                .containsAll(List.of("Quiet Hour|Old Mill Chapel", "Evening Rest|Daily Bible"));
    }

    private void tap(View list, String text) {
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            View row = ((android.view.ViewGroup) list).getChildAt(i);
            // The three ids cover the rows of the tab, of the settings dialog and of a feed list,
            // so one helper taps in all of them.
            for (int id : new int[]{R.id.devotion_text, R.id.devSetText, R.id.text}) {
                TextView t = row.findViewById(id);
                if (t != null && t.getText().toString().equals(text)) {
                    // A ListView passes a tap to its item listener only through performItemClick;
                    // RecyclerView rows are clicked directly.
                    if (list instanceof ListView) ((ListView) list).performItemClick(row, i, i);
                    else row.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a feed on the Devotions tab and opens the feed screen that the tap starts; waits for its load. */
    private DailyBiblePodcastActivity openFeed(String name) throws Exception {
        tap(showTab(), name);
        // The tap only records the intent on the host's shadow, so the feed screen is built from
        // that intent here.
        Intent started = shadowOf(host).getNextStartedActivity();
        DailyBiblePodcastActivity feed = Robolectric.buildActivity(DailyBiblePodcastActivity.class, started).setup().get();
        // The feed has loaded once its progress dialog closes; the extra 50 ms lets delayed
        // redraws of the list run.
        assertTrue(settle(() -> !feed.dialog.isShowing()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return feed;
    }

    @Test
    public void tabListsThePodcastsAndDevotionsOfTheFeed() throws Exception {
        // Expected order: the podcasts header, three podcasts each with its church, the devotions
        // header, then two devotions.
        assertEquals(List.of("Devotional Audio Podcasts|Click to customize", "Psalms at Dawn|Grace Chapel",
                "Gospel Walk|Hope Fellowship", "Quiet Hour|Old Mill Chapel", "Devotions|Click to customize",
                "Morning Light|Daily Bible", "Evening Rest|Daily Bible"),
                rows(showTab(), R.id.devotion_text, R.id.devotion_about));
    }

    /** Taps a settings row of the tab and returns the choices of the dialog it opens, once they are read. */
    private RecyclerView openSettings(RecyclerView tab, String row, int choiceCount) throws Exception {
        tap(tab, row);
        // Runs the pending transaction so the dialog fragment tagged settings can be found.
        host.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("settings");
        RecyclerView choices = dialog.getDialog().findViewById(R.id.devotion_settings_recycler_view);
        assertTrue(settle(() -> rows(choices, R.id.devSetText, R.id.devSetabout).size() == choiceCount));
        return choices;
    }

    @Test
    public void settingsStoreEachChoiceAndAnUntickedFeedLeavesTheList() throws Exception {
        RecyclerView tab = showTab();
        // The podcasts dialog offers four feeds. Tapping the ticked Gospel Walk removes it from
        // the tab, and tapping Letters & Lamps adds it; the expected list shows the new feed in
        // Gospel Walk's former place.
        RecyclerView choices = openSettings(tab, "Devotional Audio Podcasts", 4);
        tap(choices, "Gospel Walk");
        tap(choices, "Letters & Lamps");
        assertTrue(settle(() -> rows(tab, R.id.devotion_text, R.id.devotion_about).equals(List.of(
                "Devotional Audio Podcasts|Click to customize", "Psalms at Dawn|Grace Chapel",
                "Letters & Lamps|Riverside Church", "Quiet Hour|Old Mill Chapel", "Devotions|Click to customize",
                "Morning Light|Daily Bible", "Evening Rest|Daily Bible"))));

        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("settings")).dismiss();
        // The dismissal is executed before the next dialog opens under the same tag, so the lookup
        // finds the new one.
        host.getSupportFragmentManager().executePendingTransactions();
        // The devotions dialog offers two feeds; unticking Evening Rest leaves only Morning Light
        // under its header.
        tap(openSettings(tab, "Devotions", 2), "Evening Rest");
        assertTrue(settle(() -> rows(tab, R.id.devotion_text, R.id.devotion_about).equals(List.of(
                "Devotional Audio Podcasts|Click to customize", "Psalms at Dawn|Grace Chapel",
                "Letters & Lamps|Riverside Church", "Quiet Hour|Old Mill Chapel", "Devotions|Click to customize",
                "Morning Light|Daily Bible"))));
    }

    @Test
    public void podcastFeedListsEpisodesNewestFirstAndPlayStartsOne() throws Exception {
        DailyBiblePodcastActivity feed = openFeed("Psalms at Dawn");
        assertEquals("Psalms at Dawn", ((TextView) feed.findViewById(R.id.podTitle)).getText().toString());
        // Episodes are listed newest first, each with its publish date and its length in brackets.
        assertEquals(List.of("Psalm 46: Be Still|Wed, 24 Jan 2024 [9:00]", "Psalm 121: My Help|Wed, 17 Jan 2024 [15:00]",
                "Psalm 23: The Lord Is My Shepherd|Wed, 10 Jan 2024 [12:00]"),
                rows(feed.getListView(), R.id.text, R.id.about));

        tap(feed.getListView(), "Psalm 121: My Help");
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(DailyBiblePodcastDisplayActivity.class.getName(), started.getComponent().getClassName());
        String audio = "https://content.swncdn.com/psalms-at-dawn/2.mp3";
        // The episode screen receives the tapped episode's audio link in the url extra.
        assertEquals(audio, started.getStringExtra("url"));

        StartScreen.host();
        DailyBiblePodcastDisplayActivity episode = Robolectric.buildActivity(DailyBiblePodcastDisplayActivity.class, started).setup().get();
        assertEquals("Psalm 121: My Help", ((TextView) episode.findViewById(R.id.podDetTitle)).getText().toString());
        assertEquals("Wed, 17 Jan 2024 [15:00]", ((TextView) episode.findViewById(R.id.podDetDate)).getText().toString());
        assertEquals("My help comes from Yahweh, who made heaven and earth.",
                ((TextView) episode.findViewById(R.id.podDetDetails)).getText().toString().trim());

        // The player is attached asynchronously, so Play is clicked only once it exists.
        assertTrue(settle(() -> episode.dailyPlayer != null));
        TextView play = episode.findViewById(R.id.podDetPlay);
        play.performClick();
        assertTrue(settle(() -> play.getText().toString().equals("Stop")));
        // While playing, the player reports the episode title as its details.
        assertEquals("Psalm 121: My Help", episode.dailyPlayer.getPlayingDetails());

        // Stop brings the screen back to Play, and Play then plays the episode again.
        play.performClick();
        assertTrue(settle(() -> play.getText().toString().equals("Play")));
        // After Stop the progress view is hidden, and the player must report that it is not
        // playing before Play is tried a second time.
        assertEquals(View.GONE, episode.findViewById(R.id.podDetProgress).getVisibility());
        assertTrue(settle(() -> !isPlaying(episode)));
        play.performClick();
        assertTrue(settle(() -> play.getText().toString().equals("Stop") && isPlaying(episode)));
    }

    /**
     * isPlaying declares RemoteException, so it is wrapped to be usable inside the settle lambdas.
     */
    private static boolean isPlaying(DailyBiblePodcastDisplayActivity episode) {
        try {
            return episode.dailyPlayer.isPlaying();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void devotionOpensItsEntry() throws Exception {
        DailyBiblePodcastActivity feed = openFeed("Morning Light");
        // Each devotion row shows its title and a one-line summary.
        assertEquals(List.of("New Every Morning|His compassion doesn't fail. It is new every morning.",
                "Trust|Trust in Yahweh with all your heart, and don't lean on your own understanding.",
                "A Lamp to My Feet|Your word is a lamp to my feet, and a light for my path."),
                rows(feed.getListView(), R.id.text, R.id.about));

        tap(feed.getListView(), "Trust");
        Intent started = shadowOf(feed).getNextStartedActivity();
        // The entry screen is built from the started intent; it must show the title, load the
        // entry's HTML into its web view and keep its link.
        BookmarkDisplayActivity entry = Robolectric.buildActivity(BookmarkDisplayActivity.class, started).setup().get();
        assertEquals("Trust", ((TextView) entry.findViewById(R.id.podDetTitle)).getText().toString());
        WebView web = entry.findViewById(R.id.webDetView);
        assertEquals("<p>Trust in Yahweh with all your heart, and don't lean on your own understanding.</p>",
                shadowOf(web).getLastLoadData().data);
        assertEquals("https://devotions.example/devo/morning-light/2", entry.url);

        // Back on the list, the provider retry loads the feed again; Trust stays marked as opened.
        feed.onActivityResult(1, android.app.Activity.RESULT_OK, null);
        // The reload replaces the read array, so a changed reference shows that the reload has
        // finished.
        boolean[] before = feed.read;
        feed.onProviderInstalled();
        assertTrue(settle(() -> feed.read != before));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < feed.getListView().getChildCount(); i++) {
            TextView text = feed.getListView().getChildAt(i).findViewById(R.id.text);
            // Rows drawn with the default typeface count as opened; only the tapped Trust should
            // be one.
            if (text.getTypeface() == android.graphics.Typeface.DEFAULT) opened.add(text.getText().toString());
        }
        assertEquals(List.of("Trust"), opened);
    }

    /** Volley's network threads now alive in this process. */
    static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads; a request queue that Volley creates by
        // default starts four of them.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void leavingTheTabBeforeTheFeedAnswersAndComingBackShowsItOnOneQueue() throws Exception {
        // The baseline is taken before the tab exists, so only threads this test starts are
        // counted.
        long threads = volleyThreads();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DailyDevotionsFragment tab = new DailyDevotionsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Another tab is chosen at once (the tab host detaches this one), and the feed answers meanwhile.
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // The condition never holds, so this only idles the main looper for two seconds while the
        // feed answers the detached tab.
        Loop.until(() -> false, 2000);
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView list = host.findViewById(R.id.devotion_recycler_view);
        assertTrue(settle(() -> showsBothFeeds(list)));
        // At most four new dispatcher threads means the returning tab reused one queue instead of
        // starting a second.
        assertTrue(settle(() -> volleyThreads() <= threads + 4));
    }

    @Test
    public void feedThatAnswers404LeavesTheListEmptyWithItsMessage() throws Exception {
        DailyBiblePodcastActivity feed = openFeed("Quiet Hour");
        // A feed that answers 404 yields no items; the empty view shows the feed_empty text, and
        // the screen stays open.
        assertEquals(0, feed.getListAdapter().getCount());
        TextView empty = feed.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(feed.getString(R.string.feed_empty), empty.getText().toString());
        assertFalse(feed.isFinishing());
    }
}
