/*
 * Shows one Bible chapter and plays ESV chapter audio through a bound media service. Online, the
 * chapter is fetched in the chosen version and shown in a WebView; offline, it is read from a
 * local database and shown in a scrollable TextView. onCreate restores the last book, chapter,
 * version and cached HTML from the "dbindex" preferences or saved state, binds the service and
 * wires the buttons. loadChapter fetches on a worker thread, sets mode and asks RefreshHandler to
 * show and persist the result on the main thread. Player callbacks post UI changes to handler,
 * while next/prev, the index screen and the version dialog change position or version and reload.
 */
package bellanix.dailybible;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import bellanix.dailybible.analytics.Analytics;
import bellanix.dailybible.analytics.FBaseAnalytics;
import com.dorrerex.analytics.GAnalytics;
import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.data.BibleDatabase;
import bellanix.dailybible.model.BibleData;
import bellanix.dailybible.util.ConnectionHelper;

/**
 * Activity that also receives click events for its buttons and new-picture events from the
 * WebView, which it uses to restore the scroll position.
 */
public class BibleIndexView extends DBAbstractFragmentActivity implements View.OnClickListener,
        WebView.PictureListener {
    /**
     * Extra keys under which the index screen returns the chosen book index and chapter;
     * onActivityResult reads them with defaults 0 and 1.
     */
    public static final String BOOK_EXTRA = "bible_index.book";

    public static final String CHAPTER_EXTRA = "bible_index.chapter";

    /**
     * Request code that lets onActivityResult recognise the result coming back from IndexActivity.
     */
    private static final int INDEX_REQUEST_CODE = 5;

    /**
     * Mode values read by RefreshHandler: LOAD shows the fetched text, PLAY_SAVED plays the saved
     * index file, CLEAN resets the play button and seekbar.
     */
    private static final int MODE_LOAD = 10;

    private static final int MODE_PLAY_SAVED = 50;

    private static final int MODE_CLEAN = 20;

    /**
     * Zero-based index into books, bookKeys and Util.chapters; onClick wraps it between 0 and 65.
     */
    private int currentBook = 0;

    /**
     * One-based chapter within currentBook; next/prev keep it between 1 and
     * Util.chapters[currentBook].
     */
    private int currentChapter = 1;

    /**
     * HTML of the shown chapter. It starts as a built-in page, is replaced by the worker thread in
     * loadChapter, persisted as "CChapterText", and scanned for audio URLs when play is pressed.
     */
    private String currentChapterText =

    "<!DOCTYPE html><html><head><meta charset='utf-8'/><title>Daily Plan</title><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }  .audio{visibility:hidden;} </STYLE></head><body> <div class=\"esv\"><h2>Genesis 1 <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/01001001-01001031\">Listen</a>)</small></h2> <div class=\"esv-text\"><h3 id=\"p01001001.01-1\">The Creation of the World</h3> <p class=\"chapter-first\" id=\"p01001001.06-1\"><span class=\"chapter-num\" id=\"v01001001-1\">1:1&nbsp;</span>In the beginning, God created the heavens and the earth. <span class=\"verse-num\" id=\"v01001002-1\">2&nbsp;</span>The earth was without form and void, and darkness was over the face of the deep. And the Spirit of God was hovering over the face of the waters.</p>  <p id=\"p01001003.01-1\"><span class=\"verse-num\" id=\"v01001003-1\">3&nbsp;</span>And God said, &#8220;Let there be light,&#8221; and there was light. <span class=\"verse-num\" id=\"v01001004-1\">4&nbsp;</span>And God saw that the light was good. And God separated the light from the darkness. <span class=\"verse-num\" id=\"v01001005-1\">5&nbsp;</span>God called the light Day, and the darkness he called Night. And there was evening and there was morning, the first day.</p>  <p id=\"p01001006.01-1\"><span class=\"verse-num\" id=\"v01001006-1\">6&nbsp;</span>And God said, &#8220;Let there be an expanse in the midst of the waters, and let it separate the waters from the waters.&#8221; <span class=\"verse-num\" id=\"v01001007-1\">7&nbsp;</span>And God made the expanse and separated the waters that were under the expanse from the waters that were above the expanse. And it was so. <span class=\"verse-num\" id=\"v01001008-1\">8&nbsp;</span>And God called the expanse Heaven. And there was evening and there was morning, the second day.</p>  <p id=\"p01001009.01-1\"><span class=\"verse-num\" id=\"v01001009-1\">9&nbsp;</span>And God said, &#8220;Let the waters under the heavens be gathered together into one place, and let the dry land appear.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001010-1\">10&nbsp;</span>God called the dry land Earth, and the waters that were gathered together he called Seas. And God saw that it was good.</p>  <p id=\"p01001011.01-1\"><span class=\"verse-num\" id=\"v01001011-1\">11&nbsp;</span>And God said, &#8220;Let the earth sprout vegetation, plants yielding seed, and fruit trees bearing fruit in which is their seed, each according to its kind, on the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001012-1\">12&nbsp;</span>The earth brought forth vegetation, plants yielding seed according to their own kinds, and trees bearing fruit in which is their seed, each according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001013-1\">13&nbsp;</span>And there was evening and there was morning, the third day.</p>  <p id=\"p01001014.01-1\"><span class=\"verse-num\" id=\"v01001014-1\">14&nbsp;</span>And God said, &#8220;Let there be lights in the expanse of the heavens to separate the day from the night. And let them be for signs and for seasons, and for days and years, <span class=\"verse-num\" id=\"v01001015-1\">15&nbsp;</span>and let them be lights in the expanse of the heavens to give light upon the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001016-1\">16&nbsp;</span>And God made the two great lights&#8212;the greater light to rule the day and the lesser light to rule the night&#8212;and the stars. <span class=\"verse-num\" id=\"v01001017-1\">17&nbsp;</span>And God set them in the expanse of the heavens to give light on the earth, <span class=\"verse-num\" id=\"v01001018-1\">18&nbsp;</span>to rule over the day and over the night, and to separate the light from the darkness. And God saw that it was good. <span class=\"verse-num\" id=\"v01001019-1\">19&nbsp;</span>And there was evening and there was morning, the fourth day.</p>  <p id=\"p01001020.01-1\"><span class=\"verse-num\" id=\"v01001020-1\">20&nbsp;</span>And God said, &#8220;Let the waters swarm with swarms of living creatures, and let birds fly above the earth across the expanse of the heavens.&#8221; <span class=\"verse-num\" id=\"v01001021-1\">21&nbsp;</span>So God created the great sea creatures and every living creature that moves, with which the waters swarm, according to their kinds, and every winged bird according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001022-1\">22&nbsp;</span>And God blessed them, saying, &#8220;Be fruitful and multiply and fill the waters in the seas, and let birds multiply on the earth.&#8221; <span class=\"verse-num\" id=\"v01001023-1\">23&nbsp;</span>And there was evening and there was morning, the fifth day.</p>  <p id=\"p01001024.01-1\"><span class=\"verse-num\" id=\"v01001024-1\">24&nbsp;</span>And God said, &#8220;Let the earth bring forth living creatures according to their kinds&#8212;livestock and creeping things and beasts of the earth according to their kinds.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001025-1\">25&nbsp;</span>And God made the beasts of the earth according to their kinds and the livestock according to their kinds, and everything that creeps on the ground according to its kind. And God saw that it was good.</p>  <p id=\"p01001026.01-1\"><span class=\"verse-num\" id=\"v01001026-1\">26&nbsp;</span>Then God said, &#8220;Let us make man in our image, after our likeness. And let them have dominion over the fish of the sea and over the birds of the heavens and over the livestock and over all the earth and over every creeping thing that creeps on the earth.&#8221;</p>  <div class=\"block-indent\"> <p class=\"line-group\" id=\"p01001027.01-1\"><span class=\"verse-num\" id=\"v01001027-1\">27&nbsp;</span>So God created man in his own image,<br /> <span class=\"indent\"></span>in the image of God he created him;<br /> <span class=\"indent\"></span>male and female he created them.</p> </div>  <p id=\"p01001028.01-1\"><span class=\"verse-num\" id=\"v01001028-1\">28&nbsp;</span>And God blessed them. And God said to them, &#8220;Be fruitful and multiply and fill the earth and subdue it and have dominion over the fish of the sea and over the birds of the heavens and over every living thing that moves on the earth.&#8221; <span class=\"verse-num\" id=\"v01001029-1\">29&nbsp;</span>And God said, &#8220;Behold, I have given you every plant yielding seed that is on the face of all the earth, and every tree with seed in its fruit. You shall have them for food. <span class=\"verse-num\" id=\"v01001030-1\">30&nbsp;</span>And to every beast of the earth and to every bird of the heavens and to everything that creeps on the earth, everything that has the breath of life, I have given every green plant for food.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001031-1\">31&nbsp;</span>And God saw everything that he had made, and behold, it was very good. And there was evening and there was morning, the sixth day.</p> </div> </div> </body></html>";

    /**
     * Cleared when a play request is made and set again by onStart or onFinish from the player;
     * taps on the play button are ignored while it is false.
     */
    private boolean readyForPlay = true;

    /**
     * Index into items; 6 selects "ESV", the only version with the play button, audio URL lookup
     * and its own base URL.
     */
    private int selectedVersion = 6;

    /**
     * Version abbreviations shown in the version dialog; the non-ESV ones are passed to the
     * fetcher by name.
     */
    private final String[] items = {"NIV", "NASB", "ASV", "KJV", "NKJV", "AMP", "ESV"};

    private SharedPreferences prefs;

    private Toast toast;

    /**
     * Book and chapter last sent to the player, -1 until the first play; comparing them with the
     * current position decides whether earlier audio must be stopped first.
     */
    private int currentPlayingChapter = -1;

    private int currentPlayingBook = -1;

    private Button playBtn;

    private ProgressBar pbar;

    private SeekBar seekbar;

    /**
     * Remote player interface; null until the service connects and again after disconnect or
     * onDestroy.
     */
    private DailyPlayer dailyPlayer;

    /**
     * Chapter HTML restored from saved state; when a chapter reference is in use it is preferred
     * over currentChapterText for audio lookup and for saving state.
     */
    private String savedChapter;

    /**
     * Text clipboard used by the selectnote and savenote menu items.
     */
    private ClipboardManager clipBoardManager;

    private DBAdapter db;

    /**
     * Whether audio is playing; written both on the UI thread and from player callbacks.
     */
    private boolean isPlaying;

    /**
     * Fraction of the content height to scroll to once the restored page draws; onNewPicture
     * consumes it and resets it to 0.
     */
    private float savedScrollPercentage = 0f;

    /**
     * Main-thread handler created in onCreate; player callbacks post their view updates through
     * it.
     */
    private Handler handler;

    /**
     * Chapter reference passed in the "chapter" extra. When non-null the chapter is fetched by
     * reference, next/prev are hidden and the position is not saved to preferences.
     */
    private String chapterExtra;

    /**
     * Book key and chapter number extras, used only to pick the chapter shown offline.
     */
    private String bookCodeExtra;

    private String chapterNumberExtra;

    /**
     * Created during construction on the main thread, so its messages are handled on the UI thread
     * even when refresh is called from worker threads.
     */
    private RefreshHandler mRedrawHandler = new RefreshHandler();

    /**
     * Tells RefreshHandler what to do with the next message; set by worker threads and player
     * callbacks just before refresh.
     */
    private int mode = 0;

    private FloatingActionButton mFabBibleVersionsButton;

    private WebView webView;

    private GAnalytics mAnalytics;

    private FBaseAnalytics mFBaseAnalytics;

    /**
     * Book key to display name map from Util, used for the offline heading; reloaded in onStart.
     */
    Map<String, String> booksMap;

    /**
     * Book keys from resources, indexed by currentBook, used for the offline database lookup.
     */
    private String[] bookKeys;

    /**
     * Book names from resources, indexed by currentBook, used for fetching, analytics and the
     * player title.
     */
    private String[] books;

    /* Offline Content Variables */

    private TextView mOfflineChapterTextView;

    /**
     * On connect, turns the binder into DailyPlayer and registers the listener. If the service is
     * already playing, for example when the activity is recreated, it shows the stop label and a
     * seekbar at the current progress. Exceptions are ignored, leaving the idle UI.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            dailyPlayer = DailyPlayer.Stub.asInterface(service);
            try {
                dailyPlayer.registerListener(playerListener);
                if (dailyPlayer.isPlaying()) {
                    isPlaying = true;
                    playBtn.setText(R.string.stop);
                    seekbar.setIndeterminate(false);
                    seekbar.setMax(dailyPlayer.getDuration());
                    seekbar.setProgress(dailyPlayer.getProgress());
                    seekbar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // nothing
            }
        }

        // Only drops the reference; the play button and seekbar keep their current state.
        public void onServiceDisconnected(ComponentName className) {
            dailyPlayer = null;
        }
    };

    /**
     * Callbacks arrive from the service on binder threads, so every view change is wrapped in a
     * Runnable posted to handler.
     */
    private DailyPlayerListener playerListener = new DailyPlayerListener.Stub() {

        // Audio is buffering: shows the spinner and the stop label.
        @Override
        public void onPrefetch() throws RemoteException {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    pbar.setVisibility(View.VISIBLE);
                    playBtn.setText(R.string.stop);

                }
            });
        }

        // Flags are reset directly, but the play label and seekbar are reset through
        // RefreshHandler in MODE_CLEAN after 10 ms.
        @Override
        public void onFinish() throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pbar.setVisibility(View.GONE);
                }
            });
            readyForPlay = true;
            isPlaying = false;
            mode = MODE_CLEAN;
            mRedrawHandler.refresh(10);
        }

        // Hides the spinner and seekbar, restores the play label and shows a failure toast.
        @Override
        public void onError() throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pbar.setVisibility(View.GONE);
                    playBtn.setText(R.string.play);
                    seekbar.setVisibility(View.GONE);
                    Toast.makeText(BibleIndexView.this, R.string.index_play_failed,
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        // The first progress report while isPlaying is false runs onStart to set the seekbar
        // range. For example, position 5000 of duration 180000 sets max 180000, then progress
        // 5000.
        public void onProgress(final int position, final int duration) throws RemoteException {
            if (!isPlaying) {
                onStart(duration);
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    seekbar.setVisibility(View.VISIBLE);
                    seekbar.setProgress(position);
                }
            });
        }

        // Marks playback as running and ready for the next tap, hides the spinner and resets the
        // seekbar to 0 of duration.
        public void onStart(final int duration) throws RemoteException {
            readyForPlay = true;
            isPlaying = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pbar.setVisibility(View.GONE);
                    seekbar.setMax(duration);
                    seekbar.setProgress(0);
                    seekbar.setVisibility(View.VISIBLE);
                }

            });
        }
    };

    /**
     * Called when the activity is first created. Responsible for initializing the UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the service is bound, because the listener's callbacks post through
        // it.
        handler = new Handler();
        setContentView(R.layout.daily_index);
        setTitle(getString(R.string.index_activity_title));
        mAnalytics = new GAnalytics(this);
        mFBaseAnalytics = new FBaseAnalytics(this);

        books = getResources().getStringArray(R.array.bible);
        bookKeys = getResources().getStringArray(R.array.bible_book_keys);

        webView = (WebView) this.findViewById(R.id.list_webDetView);

        WebSettings webSettings = webView.getSettings();

        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Calls setIsCacheDrawBitmap(false) only where the WebView class has it; otherwise
        // getMethod throws, the Throwable is swallowed and the layout algorithm is left unchanged.
        try {
            Method m = webView.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
            if (m != null) {
                m.invoke(webView, false);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        } catch (Throwable t) {

        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                if (Util.getVersion() >= 19) {
                }
            }

            // Every link tapped in the chapter opens in an external app via ACTION_VIEW; returning
            // true keeps the WebView on the chapter page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

        });

        // Started as well as bound so the service can keep running after this activity unbinds;
        // BIND_AUTO_CREATE creates it if needed.
        try {
            Intent svc = new Intent(BibleIndexView.this, DailyBibleMediaService.class);
            startService(svc);
            bindService(new Intent(this, DailyBibleMediaService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // nothing
        }

        // On first run the position defaults to book 0, chapter 1.
        prefs = getSharedPreferences("dbindex", Context.MODE_PRIVATE);

        currentBook = prefs.getInt("CBook", 0);
        currentChapter = prefs.getInt("CChapter", 1);

        selectedVersion = prefs.getInt("version", selectedVersion);

        chapterExtra = getIntent().getStringExtra("chapter");

        bookCodeExtra = getIntent().getStringExtra("bookCode");
        chapterNumberExtra = getIntent().getStringExtra("chapterNumber");

        // For non-ESV versions an indefinite snackbar explains the playback limit until the user
        // dismisses it.
        if (selectedVersion != 6) {
            Snackbar mSnackbar = Snackbar.make(findViewById(R.id.daily_index_layout),
                    getString(R.string.index_play_limitation), Snackbar.LENGTH_INDEFINITE);
            mSnackbar.setAction("Got it", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSnackbar.dismiss();
                }
            }).show();
        }

        savedChapter = null;

        // Saved state overrides the intent's chapter reference and supplies the scroll fraction
        // and HTML, so a recreated activity can redisplay without refetching.
        if (savedInstanceState != null) {
            chapterExtra = savedInstanceState.getString("chapter");
            savedScrollPercentage = savedInstanceState.getFloat("view_y");
            savedChapter = savedInstanceState.getString("currentChapterText");
        }

        // Reference mode: next/prev make no sense for an arbitrary reference, so they are hidden.
        if (chapterExtra != null) {

            this.findViewById(R.id.nextChapter).setVisibility(View.GONE);
            this.findViewById(R.id.prevChapter).setVisibility(View.GONE);

            // The base URL depends on the version so that relative links in the HTML resolve
            // against the right site.
            if (savedChapter != null && savedChapter.length() > 0) {
                if (selectedVersion == 6) {
                    webView.loadDataWithBaseURL("http://www.esvapi.org/", savedChapter, "text/html", "utf-8", null);
                } else {
                    webView.loadDataWithBaseURL("http://www.biblestudytools.com/", savedChapter,
                            "text/html", "utf-8", null);
                }
            } else {
                loadChapter();
            }
        } else {
            // Genesis 1 in ESV is shown from the built-in HTML without a network call; other
            // versions still fetch.
            if (currentBook == 0 && currentChapter == 1) {
                if (selectedVersion == 6) {
                    currentChapterText = "<!DOCTYPE html><html><head><meta charset='utf-8'/><title>Daily Plan</title><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }  .audio{visibility:hidden;} </STYLE></head><body> <div class=\"esv\"><h2>Genesis 1 <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/01001001-01001031\">Listen</a>)</small></h2> <div class=\"esv-text\"><h3 id=\"p01001001.01-1\">The Creation of the World</h3> <p class=\"chapter-first\" id=\"p01001001.06-1\"><span class=\"chapter-num\" id=\"v01001001-1\">1:1&nbsp;</span>In the beginning, God created the heavens and the earth. <span class=\"verse-num\" id=\"v01001002-1\">2&nbsp;</span>The earth was without form and void, and darkness was over the face of the deep. And the Spirit of God was hovering over the face of the waters.</p>  <p id=\"p01001003.01-1\"><span class=\"verse-num\" id=\"v01001003-1\">3&nbsp;</span>And God said, &#8220;Let there be light,&#8221; and there was light. <span class=\"verse-num\" id=\"v01001004-1\">4&nbsp;</span>And God saw that the light was good. And God separated the light from the darkness. <span class=\"verse-num\" id=\"v01001005-1\">5&nbsp;</span>God called the light Day, and the darkness he called Night. And there was evening and there was morning, the first day.</p>  <p id=\"p01001006.01-1\"><span class=\"verse-num\" id=\"v01001006-1\">6&nbsp;</span>And God said, &#8220;Let there be an expanse in the midst of the waters, and let it separate the waters from the waters.&#8221; <span class=\"verse-num\" id=\"v01001007-1\">7&nbsp;</span>And God made the expanse and separated the waters that were under the expanse from the waters that were above the expanse. And it was so. <span class=\"verse-num\" id=\"v01001008-1\">8&nbsp;</span>And God called the expanse Heaven. And there was evening and there was morning, the second day.</p>  <p id=\"p01001009.01-1\"><span class=\"verse-num\" id=\"v01001009-1\">9&nbsp;</span>And God said, &#8220;Let the waters under the heavens be gathered together into one place, and let the dry land appear.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001010-1\">10&nbsp;</span>God called the dry land Earth, and the waters that were gathered together he called Seas. And God saw that it was good.</p>  <p id=\"p01001011.01-1\"><span class=\"verse-num\" id=\"v01001011-1\">11&nbsp;</span>And God said, &#8220;Let the earth sprout vegetation, plants yielding seed, and fruit trees bearing fruit in which is their seed, each according to its kind, on the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001012-1\">12&nbsp;</span>The earth brought forth vegetation, plants yielding seed according to their own kinds, and trees bearing fruit in which is their seed, each according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001013-1\">13&nbsp;</span>And there was evening and there was morning, the third day.</p>  <p id=\"p01001014.01-1\"><span class=\"verse-num\" id=\"v01001014-1\">14&nbsp;</span>And God said, &#8220;Let there be lights in the expanse of the heavens to separate the day from the night. And let them be for signs and for seasons, and for days and years, <span class=\"verse-num\" id=\"v01001015-1\">15&nbsp;</span>and let them be lights in the expanse of the heavens to give light upon the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001016-1\">16&nbsp;</span>And God made the two great lights&#8212;the greater light to rule the day and the lesser light to rule the night&#8212;and the stars. <span class=\"verse-num\" id=\"v01001017-1\">17&nbsp;</span>And God set them in the expanse of the heavens to give light on the earth, <span class=\"verse-num\" id=\"v01001018-1\">18&nbsp;</span>to rule over the day and over the night, and to separate the light from the darkness. And God saw that it was good. <span class=\"verse-num\" id=\"v01001019-1\">19&nbsp;</span>And there was evening and there was morning, the fourth day.</p>  <p id=\"p01001020.01-1\"><span class=\"verse-num\" id=\"v01001020-1\">20&nbsp;</span>And God said, &#8220;Let the waters swarm with swarms of living creatures, and let birds fly above the earth across the expanse of the heavens.&#8221; <span class=\"verse-num\" id=\"v01001021-1\">21&nbsp;</span>So God created the great sea creatures and every living creature that moves, with which the waters swarm, according to their kinds, and every winged bird according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001022-1\">22&nbsp;</span>And God blessed them, saying, &#8220;Be fruitful and multiply and fill the waters in the seas, and let birds multiply on the earth.&#8221; <span class=\"verse-num\" id=\"v01001023-1\">23&nbsp;</span>And there was evening and there was morning, the fifth day.</p>  <p id=\"p01001024.01-1\"><span class=\"verse-num\" id=\"v01001024-1\">24&nbsp;</span>And God said, &#8220;Let the earth bring forth living creatures according to their kinds&#8212;livestock and creeping things and beasts of the earth according to their kinds.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001025-1\">25&nbsp;</span>And God made the beasts of the earth according to their kinds and the livestock according to their kinds, and everything that creeps on the ground according to its kind. And God saw that it was good.</p>  <p id=\"p01001026.01-1\"><span class=\"verse-num\" id=\"v01001026-1\">26&nbsp;</span>Then God said, &#8220;Let us make man in our image, after our likeness. And let them have dominion over the fish of the sea and over the birds of the heavens and over the livestock and over all the earth and over every creeping thing that creeps on the earth.&#8221;</p>  <div class=\"block-indent\"> <p class=\"line-group\" id=\"p01001027.01-1\"><span class=\"verse-num\" id=\"v01001027-1\">27&nbsp;</span>So God created man in his own image,<br /> <span class=\"indent\"></span>in the image of God he created him;<br /> <span class=\"indent\"></span>male and female he created them.</p> </div>  <p id=\"p01001028.01-1\"><span class=\"verse-num\" id=\"v01001028-1\">28&nbsp;</span>And God blessed them. And God said to them, &#8220;Be fruitful and multiply and fill the earth and subdue it and have dominion over the fish of the sea and over the birds of the heavens and over every living thing that moves on the earth.&#8221; <span class=\"verse-num\" id=\"v01001029-1\">29&nbsp;</span>And God said, &#8220;Behold, I have given you every plant yielding seed that is on the face of all the earth, and every tree with seed in its fruit. You shall have them for food. <span class=\"verse-num\" id=\"v01001030-1\">30&nbsp;</span>And to every beast of the earth and to every bird of the heavens and to everything that creeps on the earth, everything that has the breath of life, I have given every green plant for food.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001031-1\">31&nbsp;</span>And God saw everything that he had made, and behold, it was very good. And there was evening and there was morning, the sixth day.</p> </div> </div> </body></html>";
                    webView.loadDataWithBaseURL("http://www.esvapi.org/", currentChapterText, "text/html", "utf-8", null);
                } else {

                    loadChapter();
                }
            } else {
                // Otherwise uses the text cached by the last successful load; an empty cache
                // forces a fetch.
                currentChapterText = prefs.getString("CChapterText", "");
                if (currentChapterText.length() > 0) {
                    if (selectedVersion == 6) {
                        webView.loadDataWithBaseURL("http://www.esvapi.org/", currentChapterText, "text/html", "utf-8", null);
                    } else {
                        webView.loadDataWithBaseURL("http://www.biblestudytools.com/",
                                currentChapterText, "text/html", "utf-8", null);
                    }
                } else {
                    loadChapter();
                }
            }
        }

        ((Button) this.findViewById(R.id.nextChapter)).setOnClickListener(this);

        ((Button) this.findViewById(R.id.prevChapter)).setOnClickListener(this);

        ((Button) this.findViewById(R.id.index)).setOnClickListener(this);

        playBtn = (Button) this.findViewById(R.id.list_play);
        playBtn.setOnClickListener(this);

        // Audio is offered only for ESV.
        if (selectedVersion != 6) {
            playBtn.setVisibility(View.GONE);

        }

        // Opened here and closed in onDestroy.
        db = new DBAdapter(this);
        db.open();
        clipBoardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Cleared so that savenote only picks up text copied while this screen is open.
        clipBoardManager.setText("");

        pbar = (ProgressBar) this.findViewById(R.id.pBar);
        seekbar = (SeekBar) this.findViewById(R.id.progressbar);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the user releases the thumb, not on every change during a drag.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (dailyPlayer != null) {
                    try {
                        dailyPlayer.seekTo(seekBar.getProgress());
                    } catch (Exception e) {
                        // nothing
                    }
                }
            }

        });

        mFabBibleVersionsButton = (FloatingActionButton) findViewById(R.id.fab_bible_version);
        mFabBibleVersionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseVersion();
            }
        });
        // Offline, the local text replaces the WebView. The bookCode extra wins over the saved
        // position and a missing chapterNumber means chapter 1; for example bookCode set with
        // chapterNumber null loads chapter 1. parseInt throws if the extra is not a number.
        if (!ConnectionHelper.isNetworkAvailable(this)) {
            if (bookCodeExtra != null && !(bookCodeExtra.isEmpty())) {
                int chapterValue = 1;
                if (chapterNumberExtra != null && !(chapterNumberExtra.isEmpty())) {
                    chapterValue = Integer.parseInt(chapterNumberExtra);
                }
                loadOfflineContent(bookCodeExtra, chapterValue);
            } else {
                loadOfflineContent(bookKeys[currentBook], currentChapter);
            }
            Snackbar.make(findViewById(R.id.main_content), getString(R.string.offline_kjv_msg),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("chapter", chapterExtra);

        // Scroll is stored as a fraction so it still fits if the content height changes; for
        // example scrollY 600 of height 2400 saves 0.25.
        int contentHeight = webView.getContentHeight();
        int scrollY = webView.getScrollY();

        float scrollPercent = (float) scrollY / contentHeight;

        outState.putFloat("view_y", scrollPercent);

        // Prefers the restored reference chapter so onCreate can reload the same HTML.
        outState.putString("currentChapterText",
                savedChapter != null ? savedChapter : currentChapterText);

    }

    /**
     * Shows a hint toast and sends a shift-down key event to the WebView; any exception is
     * swallowed.
     */
    private void selectAndCopyText() {
        try {

            Toast.makeText(this, R.string.save_note, Toast.LENGTH_SHORT).show();
            KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
            shiftPressEvent.dispatch(webView);
        } catch (Exception e) {
        }

    }

    /**
     * Online, shows a reusable loading toast, logs book, chapter and version, and fetches on a new
     * thread. Cancelling before show restarts the toast even if it is already visible.
     */
    private void loadChapter() {
        if (ConnectionHelper.isNetworkAvailable(this)) {
            if (toast == null) {
                toast = Toast.makeText(this, R.string.load, Toast.LENGTH_SHORT);
            } else {
                toast.setText(R.string.load);
            }
            toast.cancel();
            toast.show();

            Map<String, String> prop = new HashMap<String, String>();
            prop.put("Book", books[currentBook]);
            prop.put("Chapter", "" + currentChapter);
            prop.put("Version", items[selectedVersion]);
            // Timed analytics event; onStop ends the "Index" event.
            Analytics.trackEvent("Index", prop, true);

            new Thread() {
                public void run() {
                    // Fetches by book name and chapter, or by the chapter reference. A null
                    // version means ESV; otherwise the abbreviation from items is passed. The
                    // result may be null or empty, which RefreshHandler reports as a failed load.
                    if (chapterExtra == null) {
                        currentChapterText = DailyBibleFetcher.getChapter(books[currentBook],
                                currentChapter,
                                selectedVersion != 6 ? items[selectedVersion] : null);
                    } else {
                        currentChapterText = DailyBibleFetcher.getChapter(chapterExtra,
                                selectedVersion != 6 ? items[selectedVersion] : null);
                    }

                    mode = MODE_LOAD;
                    mRedrawHandler.refresh(10);
                }
            }.start();

        } else {
            // Offline, falls back to the local database with the same extra-first rule as
            // onCreate.
            if (bookCodeExtra != null && !(bookCodeExtra.isEmpty())) {
                int chapterValue = 1;
                if (chapterNumberExtra != null && !(chapterNumberExtra.isEmpty())) {
                    chapterValue = Integer.parseInt(chapterNumberExtra);
                }
                loadOfflineContent(bookCodeExtra, chapterValue);
            } else {
                loadOfflineContent(bookKeys[currentBook], currentChapter);
            }
        }
    }

    /**
     * Switches to the offline layout and builds HTML from the verses of the given book key and
     * chapter in BibleDatabase, then renders it into the TextView.
     */
    private void loadOfflineContent(String book, int chapter) {
        setupOfflineLayout();
        StringBuilder chapterText = new StringBuilder();
        ArrayList<BibleData> mBibleChapterData;
        BibleDatabase bibleDB = new BibleDatabase(this);
        mBibleChapterData = bibleDB.getChapter(book, chapter);

        for (BibleData data : mBibleChapterData) {
            // The regex "\\\\" matches one literal backslash, so every backslash is stripped. A
            // verse 3 "And God said" becomes " <b>3</b> And God said".
            String verseText = data.getVersetext().replaceAll("\\\\", "");
            chapterText.append(" <b>" + String.valueOf(data.getVerse()) + "</b> " + verseText);
        }

        // Loaded here as well, in case onStart has not yet filled the map.
        if (booksMap == null || booksMap.isEmpty()) {
            booksMap = Util.getBibleBookMap();
        }

        // Heading is the display name from booksMap plus the chapter number; an unknown key gives
        // "null" as the name.
        String formattedText = "<h1>" + booksMap.get(book) + " " + String.valueOf(chapter)
                + "</h1>"
                + chapterText.toString() + "<br/><br/>";
        mOfflineChapterTextView.setText(Html.fromHtml(formattedText));

    }

    /**
     * Hides the WebView and the version button, since other versions need the network. Shows the
     * scroll view and zoom controls, caches the TextView, and sets fresh zoom listeners on each
     * call.
     */
    private void setupOfflineLayout() {
        // Hiding the webview
        webView.setVisibility(View.GONE);

        if (mFabBibleVersionsButton != null)
            mFabBibleVersionsButton.setVisibility(View.GONE);

        // Setting the scrollview
        ScrollView mScrollOfflineLayout = (ScrollView) findViewById(R.id.offlineContent);
        if (mScrollOfflineLayout != null) {

            mScrollOfflineLayout.setVisibility(View.VISIBLE);
        }

        if (mOfflineChapterTextView == null) {
            mOfflineChapterTextView = (TextView) findViewById(R.id.offline_chapter_content_textview);
        }

        // Setting up the zoom controls
        LinearLayout mOfflineControlsLayout = (LinearLayout) findViewById(R.id.offline_controls_layout);
        if (mOfflineControlsLayout != null) {
            mOfflineControlsLayout.setVisibility(View.VISIBLE);
        }

        FloatingActionButton mZoomInButton = (FloatingActionButton) findViewById(R.id.fab_zoom_in_button);
        mZoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomText(BibleIndexView.ZOOM_IN);
            }
        });
        FloatingActionButton mZoomOutButton = (FloatingActionButton) findViewById(R.id.fab_zoom_out_button);
        mZoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomText(BibleIndexView.ZOOM_OUT);
            }
        });
    }

    private static final int ZOOM_OUT = 0;

    private static final int ZOOM_IN = 1;

    /**
     * Changes the offline text size by 5 px per tap, for example 40 px to 45 px; the code sets no
     * minimum or maximum. The px unit matches getTextSize, which returns pixels.
     */
    private void zoomText(int actionType) {
        float textSize = mOfflineChapterTextView.getTextSize();
        if (actionType == ZOOM_IN) {
            textSize += 5;
        } else if (actionType == ZOOM_OUT) {
            textSize -= 5;
        }
        mOfflineChapterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rebuilt on each start so the offline heading names are available.
        booksMap = Util.getBibleBookMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAnalytics != null) {
            mAnalytics.sendView(getString(R.string.analytics_bible_index));
        }
    }

    @Override
    protected void onStop() {
        // Ends the timed event begun in loadChapter.
        Analytics.trackEventEnd("Index");
        super.onStop();
    }

    /**
     * Clears the WebView, removes the listener so the service stops calling into this activity,
     * unbinds, and closes the database. Each step has its own try so one failure does not skip the
     * rest.
     */
    @Override
    protected void onDestroy() {
        try {
            WebView webView = (WebView) this.findViewById(R.id.list_webDetView);
            webView.clearHistory();
            webView.clearCache(true);
        } catch (Exception e) {
            // nothing

        }
        try {
            if (dailyPlayer != null) {
                dailyPlayer.removeListener(playerListener);
                dailyPlayer = null;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            unbindService(mConnection);
        } catch (Exception e) {
            // not bound
        }

        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.index_menu, menu);
        return true;
    }

    /**
     * Save and share use the HTML currently in currentChapterText. Changing version needs the
     * network. Savenote stores the clipboard text, or "" if none, then clears the clipboard.
     * Always reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                Util.saveData(currentChapterText, Util.getTitle(currentChapterText), this);
                break;
            case R.id.index_support:
                Util.launchSupport(this, null);
                break;
            case R.id.share:
                Util.sendEmail(this, Util.encode(currentChapterText), null, "Bible Verse", true,
                        false);
                break;
            case R.id.version:
                if (ConnectionHelper.isNetworkAvailable(this)) {
                    chooseVersion();
                } else {
                    Snackbar.make(findViewById(R.id.main_content),
                            getString(R.string.offline_kjv_msg),
                            Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.bookmark:
                Intent intent = new Intent(this, BookmarkActivity.class);
                intent.putExtra("paid", Util.paid);
                startActivity(intent);
                break;
            case R.id.selectnote:
                selectAndCopyText();
                break;
            case R.id.savenote:
                String note = "";
                CharSequence copied = clipBoardManager.getText();
                if (copied != null) {
                    note = copied.toString();
                }
                Util.saveNote(note, this);
                clipBoardManager.setText("");

            default:
                break;
        }
        return true;
    }

    /**
     * Buttons are matched by comparing the clicked view with findViewById results.
     */
    @Override
    public void onClick(View view) {

        // Next: advances the chapter, or moves to chapter 1 of the next book, wrapping after book
        // 65. For example, the last chapter of book 65 goes to book 0, chapter 1.
        if (view == this.findViewById(R.id.nextChapter)) {
            if (currentChapter < Util.chapters[currentBook]) {
                currentChapter++;
            } else {
                currentChapter = 1;
                currentBook++;
                if (currentBook >= 66) {
                    currentBook = 0;
                }
            }
            loadChapter();
        } else if (view == this.findViewById(R.id.prevChapter)) {
            // Previous: goes back a chapter, or moves to the last chapter of the previous book.
            // For example, book 0 chapter 1 goes to book 65, chapter Util.chapters[65].
            if (currentChapter > 1) {
                currentChapter--;
            } else {
                currentBook--;
                if (currentBook < 0) {
                    currentBook = 65;
                }
                currentChapter = Util.chapters[currentBook];
            }
            loadChapter();
        } else if (view == this.findViewById(R.id.list_play)) {
            // Play needs the network and is ignored while readyForPlay is false. A second tap
            // while playing pauses instead of stopping.
            if (ConnectionHelper.isNetworkAvailable(this)) {
                if (readyForPlay) {
                    if (isPlaying) {
                        try {

                            pbar.setVisibility(View.GONE);
                            dailyPlayer.pause(false);
                            playBtn.setText(R.string.play);
                            isPlaying = false;
                        } catch (Exception e) {
                            // Exception silenced
                            e.printStackTrace();
                        }
                    } else {
                        if (selectedVersion == 6) {
                            // Audio URLs are extracted from the shown HTML: savedChapter in
                            // reference mode, otherwise currentChapterText. Nothing happens unless
                            // the player is connected and the first URL is non-null.
                            String[] urls = DailyBibleFetcher
                                    .getAudioUrl(chapterExtra != null && savedChapter != null ? savedChapter
                                            : currentChapterText);

                            if (dailyPlayer != null && urls != null && urls.length >= 1
                                    && urls[0] != null) {
                                try {
                                    // If a different chapter was played before, it is stopped
                                    // before the new one starts.
                                    if (currentPlayingBook != -1 && currentPlayingChapter != -1
                                            && (currentPlayingBook != currentBook || currentPlayingChapter != currentChapter)) {
                                        dailyPlayer.stop(false);
                                    }
                                    readyForPlay = false;
                                    play(dailyPlayer, urls);
                                    playBtn.setText(R.string.stop);
                                    isPlaying = true;
                                    currentPlayingBook = currentBook;
                                    currentPlayingChapter = currentChapter;

                                } catch (Exception e) {
                                    // Exception silenced
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (toast == null) {
                                toast = Toast.makeText(this, R.string.index_play_limitation,
                                        Toast.LENGTH_SHORT);
                            } else {
                                toast.setText(R.string.index_play_limitation);
                            }
                            toast.cancel();
                            toast.show();
                        }
                    }
                }
            } else {
                Snackbar.make(findViewById(R.id.main_content), getString(R.string.offline_kjv_msg),
                        Snackbar.LENGTH_LONG).show();
            }
        } else if (view == this.findViewById(R.id.index)) {
            // The chosen position comes back through onActivityResult.
            Intent indexActivity = new Intent(this, IndexActivity.class);
            startActivityForResult(indexActivity, INDEX_REQUEST_CODE);
        }
    }

    /**
     * Runs on a worker thread because the call crosses into the service. The title is the book
     * name and chapter; for example "Exodus" chapter 3 becomes "Exodus : 3".
     */
    private void play(final DailyPlayer player, final String[] path) {
        new Thread() {

            public void run() {
                try {
                    dailyPlayer.play(path, books[currentBook] + " : " + currentChapter);
                } catch (Exception e) {
                    // Exception silenced
                }
            }
        }.start();

    }

    /**
     * Takes the position from the result extras or, without data, from preferences. The locals
     * shadow the fields and are compared with this.currentBook and this.currentChapter, so the
     * chapter reloads only when the position changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INDEX_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            int currentBook, currentChapter;
            if (data != null) {
                currentBook = data.getIntExtra(BOOK_EXTRA, 0);
                currentChapter = data.getIntExtra(CHAPTER_EXTRA, 1);
            } else {
                currentBook = prefs.getInt("CBook", 0);
                currentChapter = prefs.getInt("CChapter", 1);
            }

            if (currentBook != this.currentBook || currentChapter != this.currentChapter) {
                // Picking from the index leaves reference mode: the extras and restored text are
                // dropped and next/prev are shown again.
                if (chapterExtra != null) {
                    chapterExtra = null;
                    savedChapter = null;
                    bookCodeExtra = null;
                    chapterNumberExtra = null;
                    this.findViewById(R.id.nextChapter).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.prevChapter).setVisibility(View.VISIBLE);
                }
                this.currentBook = currentBook;
                this.currentChapter = currentChapter;
                loadChapter();
            }
        }
    }

    /**
     * Plays the file db_index.db in the external storage root, using the same stop-then-play
     * bookkeeping as the play button; reached through MODE_PLAY_SAVED.
     */
    private void playSavedIndex() {
        try {
            if (currentPlayingBook != -1 && currentPlayingChapter != -1
                    && (currentPlayingBook != currentBook || currentPlayingChapter != currentChapter)) {
                dailyPlayer.stop(false);

            }
            String[] indexAudiopath = new String[1];
            indexAudiopath[0] = new File(Environment.getExternalStorageDirectory(), "db_index.db")
                    .getAbsolutePath();
            readyForPlay = false;
            play(dailyPlayer, indexAudiopath);
            playBtn.setText(R.string.stop);
            isPlaying = true;
            currentPlayingBook = currentBook;
            currentPlayingChapter = currentChapter;
        } catch (Exception e) {
            // Exception silenced
            e.printStackTrace();
        }
    }

    /**
     * Shows the versions as a single-choice list with the current one checked. Picking one saves
     * it, requests a backup, reloads the chapter, shows or hides the play button with a matching
     * snackbar, and logs the choice.
     */
    private void chooseVersion() {
        // create a new AlertDialog
        AlertDialog.Builder settingsDialogBuilder = new AlertDialog.Builder(this);

        // Add a title for the dialog box
        settingsDialogBuilder.setTitle("Bible Versions").setCancelable(true);

        // list the versions from 'items' with the current version checked
        settingsDialogBuilder.setSingleChoiceItems(items, selectedVersion,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        SharedPreferences.Editor settings = prefs.edit();

                        // set the selected version number stored in item
                        selectedVersion = item;
                        // set the selected Android shared preferences
                        settings.putInt("version", item);
                        // Committed synchronously so the backup request that follows sees the new
                        // version.
                        settings.commit();

                        Backup.requestBackup(BibleIndexView.this);
                        // reload the chapter in the chosen version
                        loadChapter();
                        // cancel the dialogue box
                        dialog.cancel();
                        if (selectedVersion == 6) {
                            playBtn.setVisibility(View.VISIBLE);
                            Snackbar.make(findViewById(R.id.daily_index_layout),
                                    String.format(
                                            getString(R.string.audio_playback_available),
                                            items[selectedVersion]),
                                    Snackbar.LENGTH_LONG).show();
                        } else {
                            playBtn.setVisibility(View.GONE);
                            Snackbar mSnackbar = Snackbar.make(findViewById(R.id.daily_index_layout),
                                    getString(R.string.index_play_limitation),
                                    Snackbar.LENGTH_INDEFINITE);
                            mSnackbar.setAction("Got it", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSnackbar.dismiss();
                                }
                            }).show();
                        }

                        // Track the selected version
                        mAnalytics.sendEvent("bible_version", items[item], items[item], 1);
                        mFBaseAnalytics.sendEvent("version_" + items[item], items[item], 1L);
                    }
                });

        // Displays the AlertDialog box with version items
        settingsDialogBuilder.create().show();
    }

    /**
     * Applies the saved scroll fraction once, after the first drawn picture. For example, height
     * 2000 × 0.25 scrolls to y 500; then the fraction is reset so later redraws do not jump.
     */
    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (savedScrollPercentage != 0) {
            int contentHeight = webView.getContentHeight();
            int y = (int) (contentHeight * savedScrollPercentage);
            webView.scrollTo(0, y);
            savedScrollPercentage = 0;
        }

    }

    /**
     * Handles on the UI thread the work that worker threads and player callbacks request through
     * mode.
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A fetched chapter is loaded with the version's base URL. It is saved as the last
            // position only outside reference mode, so a reference does not overwrite it. An empty
            // or null result shows the failure toast, but only if a toast was already created.
            if (mode == MODE_LOAD) {
                if (currentChapterText != null && currentChapterText.length() > 0) {
                    String baseUrl = selectedVersion == 6 ? "http://www.esvapi.org/"
                            : "http://www.biblestudytools.com/";
                    webView.loadDataWithBaseURL(baseUrl, currentChapterText, "text/html", "utf-8", null);

                    if (chapterExtra == null) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("CBook", currentBook);
                        edit.putInt("CChapter", currentChapter);
                        edit.putString("CChapterText", currentChapterText);
                        edit.commit();
                        Backup.requestBackup(BibleIndexView.this);
                    }
                    if (toast != null) {
                        toast.cancel();
                    }
                } else if (toast != null) {
                    toast.cancel();
                    toast.setText(R.string.chapter_load_failed);
                    toast.show();
                }
            } else if (mode == MODE_PLAY_SAVED) {
                playSavedIndex();

            } else if (mode == MODE_CLEAN) {
                playBtn.setText(R.string.play);
                seekbar.setVisibility(View.GONE);
            }
        }

        /**
         * Removes any pending message 0 before sending a new one, so bursts of refresh calls
         * collapse into one and the latest mode wins.
         */
        public void refresh(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
}
