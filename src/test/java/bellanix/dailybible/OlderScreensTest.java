/*
 * Drives four older parts of the app under Robolectric: the promotional screen's two buttons, the
 * offline Bible index reading chapters shipped with the app, the old billing path when no billing
 * service answers, and the sermon browser. In the sermon browser, pages load in a WebView and a
 * tap on a sermon ends in playback on the bound media player. Each test builds its activity with
 * setup(), which runs create, start and resume. It then clicks views and inspects started intents,
 * view text or player state.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class OlderScreensTest {
    @Test
    public void promotionalButtonOpensThePromotionAndCloses() {
        // Both buttons must finish the screen, so a fresh activity is built for the close button
        // because the first one is already finishing.
        PromotionalActivity a = Robolectric.buildActivity(PromotionalActivity.class).setup().get();
        a.findViewById(R.id.promotional_button).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(a.getString(R.string.promotional_url), opened.getDataString());
        assertTrue(a.isFinishing());

        PromotionalActivity b = Robolectric.buildActivity(PromotionalActivity.class).setup().get();
        b.findViewById(R.id.promotional_close_button).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void bibleIndexOfflineShowsTheShippedChapterAndMovesToTheNext() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // With no active network the index takes its offline path, reading chapter text from the
        // app's own data instead of fetching it.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        BibleIndexView a = Robolectric.buildActivity(BibleIndexView.class).setup().get();
        android.widget.TextView text = a.findViewById(R.id.offline_chapter_content_textview);
        assertTrue(text.getText().toString().startsWith("Genesis 1"));
        assertTrue(text.getText().toString().contains("In the beginning God created the heaven and the earth."));
        // nextChapter replaces the text in the same TextView, going from Genesis 1 to Genesis 2,
        // so the reference taken above stays valid.
        a.findViewById(R.id.nextChapter).performClick();
        assertTrue(text.getText().toString().startsWith("Genesis 2"));
        assertTrue(text.getText().toString().contains("Thus the heavens and the earth were finished"));
    }

    @Test
    public void oldBillingPathEndsUnpaid() {
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The handler from the factory is initialised with a plain Activity; while billing is
        // unavailable, showSupport must leave the account not premium.
        DInterface billing = DHandlerFactory.getInstance();
        billing.init(a);
        assertFalse(billing.isAvailable());         // the billing service reports billing unavailable
        billing.showSupport("sup_no_ads_support", false);
        assertFalse(Util.isPremiumAccount(a));
        billing.close();
    }

    @Test
    public void sermonListsComeFromTheServerAndASermonPlays() throws Exception {
        // host() grants the install-time permissions and routes bindService for the media service
        // to this binder; it has to run before the activity binds, or the sermon tap would reach
        // no player.
        android.os.IBinder binder = StartScreen.host();

        SermonWebActivity a = Robolectric.buildActivity(SermonWebActivity.class).setup().get();
        android.webkit.WebView web = a.findViewById(R.id.webView);
        // The first page the WebView loads is the topic list; fetching that URL directly shows the
        // links a user would see.
        String topics = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.sermonaudio.com/android/topiclist.asp", topics);
        String list = DailyPageFetcher.getSermonPage(topics);
        assertTrue(list.contains(">Grace</a>") && list.contains(">Prayer</a>"));

        String grace = "http://www.sermonaudio.com/android/sermons.asp?topic=Grace";   // tap a topic: it opens in place
        // Calling the client's shouldOverrideUrlLoading stands for a tap; a topic link loads in
        // the same WebView, so it becomes the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, grace);
        assertEquals(grace, shadowOf(web).getLastLoadedUrl());
        assertTrue(DailyPageFetcher.getSermonPage(grace).contains("sermoninfo.asp?SID=101"));

        // tap a sermon: its page is fetched and its mp3 plays with the page's title
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.sermonaudio.com/android/sermoninfo.asp?SID=101");
        // The player is reached through the service's binder interface, and playback starts only
        // after the sermon page is fetched and its audio prepared. Its state is therefore polled
        // for up to 15 seconds, and a failed binder call counts as not playing yet.
        DailyPlayer player = DailyPlayer.Stub.asInterface(binder);
        assertTrue(Loop.until(() -> { try { return player.isPlaying(); } catch (Exception e) { return false; } }, 15_000));
        // The playing details carry the title read from the sermon page that was tapped.
        assertEquals("Sermon : grace abounding", player.getPlayingDetails());
    }
}
