/*
 * Runs a four-tab Bible screen: a daily verse, a reading plan, a list of devotional podcasts and
 * devotions, and a search tab. Three of the tabs are WebViews and the devotions tab is a ListView,
 * while audio plays through a bound media service. Setup happens in onCreateView in a fixed order:
 * it builds the views, then preInit wires the database, the devotion feed, the media service and
 * the buttons, then postInit fetches today's verse on a worker thread. Worker threads never render
 * directly; they store results in fields such as freshTodaysVerse or historyPlan, set the shared
 * mode field and ask RefreshHandler to draw on its looper. The "dailybible" preferences hold the
 * cached verse and plan HTML, the plan date and type, the versions and the update time, and most
 * writes there are followed by a backup request.
 */
package bellanix.dailybible;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.speech.RecognizerIntent;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebView.PictureListener;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import bellanix.dailybible.analytics.Analytics;
import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.model.Devotion;
import bellanix.dailybible.model.DevotionRequest;
import bellanix.dailybible.model.Podcast;
import bellanix.dailybible.qa.ActionItem;
import bellanix.dailybible.qa.QuickAction;
import bellanix.dailybible.util.Ads;
import bellanix.dailybible.util.DevotionManager;
import com.dorrerex.ads.Interstitial;

/**
 * Acts as its own listener for tab changes, keys, WebView pictures, devotion-list clicks and plain
 * clicks. Only the voice-search button is registered with this class's onClick, and only the main
 * devotion list uses its onItemClick.
 */
public class DailyBibleFragment extends Fragment 
implements OnTabChangeListener, OnKeyListener, DBConstants, PictureListener, OnItemClickListener, OnClickListener
{
	/**
	 * Request code for the speech recognizer; onActivityResult matches it before reading the
	 * spoken matches.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * Built with the no-argument Handler constructor, so it delivers messages on the looper of the
	 * thread that creates the fragment; handleMessage picks its work from the mode field.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	/**
	 * Values of mode that RefreshHandler dispatches on. The values 0, 1 and 2 serve as its startup
	 * steps, so these constants must stay distinct from them.
	 */
	private static final int TODAY_MODE = 60;
	private static final int REFRESH_VERSE_MODE = 503;
	private static final int PLAN_UPDATE = 80;
	private static final int DATE_MODE = 50;
	private static final int PLAN_DATE_MODE = 500;
	private static final int PLAN_TODAY_MODE = 501;
	
	
	/**
	 * Shared by worker threads and RefreshHandler: a caller writes it and then calls refresh, and
	 * the handler reads it only when the message runs, so the last write before that moment wins.
	 */
	private int mode = 0;
	public TabHost tabHost;  
	private WebView verseView,verseView1, planView, searchView;
	private ListView mDrawerList;
	private ProgressDialog dialog;	
	public DBAdapter db;
	/**
	 * True while a past date is shown. Save, share and play then use historyVerse or historyPlan
	 * instead of the cached HTML in preferences.
	 */
	private boolean dateMode;
	String[] podcastDetails;
    String[] podcastNames;
	String[] podcastUrl;	
	private String[] devotionalDetails;
	private String[] devotionalNames;
	private String[] devotionalUrl;
	private ImageButton searchPlayBtn;
	private int currentClick;
	private int maxClick;
	private boolean isStore;
	AlertDialog settingsDialog;
	private int devStart;
	private Random random = new Random();
	private int currentVersionShown;
	/**
	 * Static, so it is shared by every instance. getUpdatedVerse reads it to always add a
	 * suggestion, and it is passed on to the podcast activity.
	 */
	public static boolean paid = false;
	private static boolean showAds = true;
	private boolean initialized = false;	
	/**
	 * Index into the seven search-version labels in chooseVersion. The value 6 selects the first
	 * search endpoint, and any other value goes through versionMapping to the keyword endpoint.
	 */
	private int selectedVersion = 6;
	private boolean updateDaily = true;
	private DailyWebView viewclient;
	/**
	 * Cleared when a play thread starts and set again by the player's onStart or onFinish
	 * callbacks, so a second tap cannot start another play request while one is pending.
	 */
	private boolean readyForPlay = true;
	/**
	 * Cleared in onDestroy; both handlers' refresh methods check it so that no new messages are
	 * queued after destruction.
	 */
	private boolean active = true;
	private boolean[] defActivePodcasts;
	private boolean[] activeDevotionals;
	public ClipboardManager clipBoardManager;
	private int chosenDay;
	private int chosenMonth;
	private int chosenYear;
	private SharedPreferences pref = null;	
	private QuickAction mQuickAction;
	private ActionItem saveAction;
	private ActionItem chapterAction;
	private ActionItem versionAction;	
	private ActionItem indexAction;	
	private ActionItem nextAction;
	private ActionItem prevAction;
	private View mView;
	private DailyPlayer dailyPlayer;		
	/**
	 * Date string from Util.getDate. postInit compares it with the stored "lastupdate" to decide
	 * whether today's verse still has to be fetched.
	 */
	private String todaysDate;
	/**
	 * The verse and share link fetched by updateVerse for a chosen version. sendEmail uses them
	 * instead of the cached verse when currentVersionShown differs from the stored version.
	 */
	private String currentVersionVerse;
	private String currentVersionVerseUrl;
	/**
	 * Results of worker-thread fetches, kept in fields so that RefreshHandler can store and render
	 * them later on its own thread.
	 */
	private String freshTodaysVerse;
	private String freshTodaysPlan;
	private String[] defPodcastDetails;
    private String[] defPodcastNames;
	private String[] defPodcastUrl;	
	private boolean activePodcastsSettings[] = null;
	private boolean customPodcastSettings[] = null ;	
	private boolean[] activePodcasts;
	private SimpleAdapter devAdapter;
	private Handler handler;
	private String planToast = "";
	private String currentPlayDetails = "";
	private String historyVerse = "";
	private String historyPlan = "";
	/**
	 * Suggestion snippets that getUpdatedVerse splices in just before the fetcher's footer.
	 */
	private String[] suggestions = gMarketSuggestions;
	/**
	 * Scroll position restored from saved state as a fraction of content height. onNewPicture
	 * applies it once and then resets it to 0, so it is used by whichever of the plan or search
	 * views draws first.
	 */
	private float savedScrollPercentage = 0f;
	private Context mContext;
	private ShareHandler sh;
	private String currentDone;
	/**
	 * Read from "ADD_SERMONS". When it is true, row 1 of the devotion list is drawn and handled as
	 * a sermons entry instead of a podcast.
	 */
	private boolean sermonsPresent = false;		
	/**
	 * The HTML last loaded into the verse and plan views. Fetch results are compared with these so
	 * that identical content is neither stored nor reloaded.
	 */
	private String todaysVerseShown;
	private String todaysPlanShown;
	/**
	 * The verse HTML now on screen. showChapter parses the chapter out of it, so every path that
	 * loads the verse view updates it.
	 */
	private String verseDisplayed;
	public String searchTitle;
	public String searchResult;
	/**
	 * Plan date as year-month-day with zero-padded month and day, built in the PLAN_DATE_MODE
	 * branch and reused by sendEmail while dateMode is set.
	 */
	private String planHistorySeed;
	public DInterface dHandler;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }
	
	/**
	 * Saves the current tab and, for the plan or search tab, the scroll position as a fraction of
	 * content height, so a restore at another zoom lands at the same relative place. For example,
	 * scrollY 600 with content height 2400 saves 0.25.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int currentTab = tabHost.getCurrentTab();
		outState.putInt("curr_tab", currentTab);
		// Tab indices follow the order of addTab in initViews: 0 verse, 1 plan, 2 devotions, 3
		// search.
		if (currentTab == 1) {
			int contentHeight = planView.getContentHeight(); 
			int scrollY = planView.getScrollY();
			float scrollPercent = (float) scrollY / contentHeight;
			outState.putFloat("view_y", scrollPercent);			
		} else if (currentTab == 3) {
			int contentHeight = searchView.getContentHeight();
			int scrollY = searchView.getScrollY();
			float scrollPercent = (float) scrollY / contentHeight;
			outState.putFloat("view_y", scrollPercent);
			// The raw search HTML is saved so that the search tab can be redrawn after recreation
			// without fetching it again.
			outState.putString("searchResult", searchResult);
		}
		
	}
	
	/**
	 * The order of steps matters. Preferences are opened before initViews, which reads the cached
	 * HTML. initViews creates searchText and playBtn, which preInit wires. currentVersionShown is
	 * read before postInit starts fetching.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.daily_bible, container, false);
		
		VersionInit.performInit(Util.getVersion());
		
		mContext = getActivity();				
		// Created before any share link can be clicked. Its onCreate runs near the end with the
		// saved state, and the resume, pause and destroy callbacks forward to it.
		shareHandler = new bellanix.dailybible.share.ShareHandler();
		handler = new Handler();
		
		initDefaultDevotions();
		
		drawerOpenAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
		drawerOpenAnimation.setDuration(250);
		
		// The "dailybible" preferences file shared by every method below; the interstitial check
		// further down reads a separate "don" file.
		pref = getActivity().getSharedPreferences("dailybible", Context.MODE_PRIVATE);
		sh = ShareHandler.getInstance();				
		 
		todaysDate = Util.getDate();
		
		initViews();			
		
		preInit();
		
		currentVersionShown = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0);
		
		postInit();
		// Empties the clipboard when the view is created. A missing service or any error here is
		// ignored.
		try {
    		clipBoardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    		clipBoardManager.setText("");
    	} catch(Exception e) {
    		
    	}
				
		// On recreation this restores the tab and keeps the scroll fraction until the next picture
		// is drawn. The search tab also reloads its saved HTML, which re-extracts the audio link.
		if (savedInstanceState != null) {
			int currentTab = savedInstanceState.getInt("curr_tab");
			tabHost.setCurrentTab(currentTab);
			if (currentTab == 1 || currentTab == 3)
				savedScrollPercentage = savedInstanceState.getFloat("view_y");
				
			if (currentTab == 3){
				searchResult = savedInstanceState.getString("searchResult");
				loadSearchResult();
			}
			
		}
		
		shareHandler.onCreate(getActivity(), savedInstanceState);	
		
		// This local shadows the pref field and reads the "don" file holding the usage counters.
		SharedPreferences pref = mContext.getSharedPreferences("don", Context.MODE_PRIVATE);
		
		int appused = pref.getInt(DBase.used, 0);
		int lshown = pref.getInt(DBase.lastshown, -1);
		// Runs only for non-premium accounts. The ad is tried when a last-shown count is stored,
		// or when the used count minus the last-shown count is below the stored interval (default
		// 90). For example, with used 10 and no last-shown value (-1), 10 - (-1) = 11 < 90.
		if ((lshown != -1 || (appused - lshown) < pref.getInt(DBase.interval, 90)) && !Util.isPremiumAccount(getActivity())) {
			// The interstitial is displayed only if it reports itself ready; otherwise nothing is
			// shown and nothing waits.
			Interstitial mInterstitial = new Interstitial(getActivity(), getString(R.string.interstitial_main_unit_id));
			if (mInterstitial.isAvailableToDisplay())
				mInterstitial.displayInterstitial();
		}
	
		return mView;
	}
			
	/**
	 * Loads the parallel podcast and devotional arrays from resources; entries at the same index
	 * belong together. The enabled flags are converted to booleans with Util.toBooleanArray.
	 */
	private void initDefaultDevotions() {
		defPodcastDetails = getResources().getStringArray(R.array.podcast_details);
		defPodcastNames = getResources().getStringArray(R.array.podcast_names);
		defPodcastUrl = getResources().getStringArray(R.array.podcast_urls);
		
		devotionalDetails = getResources().getStringArray(R.array.devs_details);
		devotionalNames = getResources().getStringArray(R.array.devs_names);
		devotionalUrl = getResources().getStringArray(R.array.devs_urls);
		
		defActivePodcasts = Util.toBooleanArray(getResources().getStringArray(R.array.def_enabled_podcasts));
		
		activeDevotionals = Util.toBooleanArray(getResources().getStringArray(R.array.def_enabled_devotions));
		
		// The active podcast fields point at the default arrays rather than copies, so a change
		// made through either name is seen through both.
		activePodcasts = this.defActivePodcasts;		
		podcastDetails = defPodcastDetails;
		podcastNames = defPodcastNames;
		podcastUrl = defPodcastUrl;
	}
		
	/**
	 * Builds the search box, the four tabs, the seek bar and the three WebViews with their link
	 * handling. Each view then shows its cached or built-in page before any network fetch.
	 */
	private void initViews() {
		searchText = (AutoCompleteTextView) mView.findViewById(R.id.searchBox);           
        searchText.setOnKeyListener(this);
        
        // When a TabHost is found by id, setup must run before addTab, or adding tabs fails.
        tabHost =  (TabHost) mView.findViewById(R.id.tabhost); 
        tabHost.setOnTabChangedListener(this);
        tabHost.setup();
        
        // The tab IDs tab1 to tab4 are matched in onTabChanged, and the order here fixes the
        // indices used everywhere else.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.tab_verse)).setContent(R.id.wordView));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.tab_plan)).setContent(R.id.planView));
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getString(R.string.tab_devotions)).setContent(R.id.devView));
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getString(R.string.tab_search)).setContent(R.id.searchView));
        
        pbar = (ProgressBar) mView.findViewById(R.id.pBar);
        seekbar = (SeekBar) mView.findViewById(R.id.progressbar);
        // Seeks only when the finger lifts, so dragging does not send a remote seek for every
        // step. Errors from the player service are ignored.
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (dailyPlayer != null) {
					try {
						dailyPlayer.seekTo(seekBar.getProgress());
					} catch (Exception e) {
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
        
        verseView = (WebView) mView.findViewById(R.id.webWordview);
		planView = (WebView) mView.findViewById(R.id.webPlanview);
		searchView = (WebView) mView.findViewById(R.id.webSearchiew);
		
		// Key events from the tab host and the search view reach onKey, which moves typing into
		// the search box while the search tab is open.
		tabHost.setOnKeyListener(this);
		searchView.setOnKeyListener(this);
		
		// Every link clicked in the verse view is treated as a share. Feed-dialog links go to the
		// share handler, and any other URL is converted by Util.parseTwitterUrl and opened
		// externally. Returning true keeps the WebView from navigating away from the verse.
		verseView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Map<String, String> prop = new HashMap<String, String>();
				if (url.startsWith("http://www.facebook.com/dialog/feed")) {
					prop.put("Target", "Facebook");					
					shareHandler.share(getActivity(), url);
				}
				else {
					String twitterUrl = Util.parseTwitterUrl(url);
					prop.put("Target", "Twitter");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
					startActivity(intent);
				}
				
				Analytics.trackEvent("Share", prop, false);
				return true;
			}
			
			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				// On API 19 and later, resets the body width to the window width after a zoom so
				// that text reflows. This needs the JavaScript that setUpWebView turns on.
				if (Util.getVersion() >= 19) 
					view.loadUrl("javascript:document.getElementsByTagName('body')[0].style.width=window.innerWidth +'px';");
			}
		});
		
		setUpWebView(verseView);
		
		// Falls back to a built-in John 3:16 page when no verse has been cached yet.
		String verse = pref.getString("dailybible.verse", "<html><head><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }  .audio{visibility:hidden;} </STYLE></head><body> <div class=\"esv\"><h2>John 3:16 <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/43003016\">Listen</a>)</small></h2> <div class=\"esv-text\"><h3 id=\"p43003016.01-1\">For God So Loved the World</h3> <p id=\"p43003016.07-1\"><span class=\"verse-num woc\" id=\"v43003016-1\">16&nbsp;</span><span class=\"woc\">&#8220;For God so loved the world, that he gave his only Son, that whoever believes in him should not perish but have eternal life.</span></p> </div> </div>  </body></html>");			
		todaysVerseShown = verse;
		verseDisplayed = verse;
		// The unmodified HTML is kept in todaysVerseShown, while the view gets the copy with a
		// possible suggestion added.
		verseView.loadDataWithBaseURL("http://esvapi.org", getUpdatedVerse(verse), "text/html", "utf-8", null);
				            
	    // Plan links other than the share dialog open in an external viewer, and the plan view
	    // itself never navigates.
	    planView.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		if (url.startsWith("http://www.facebook.com/dialog/feed"))
	    			shareHandler.share(getActivity(), url);
	    		else {
	    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
	    		}
				return true;
			}
	    	
			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				if (Util.getVersion() >= 19) 
					view.loadUrl("javascript:document.getElementsByTagName('body')[0].style.width=window.innerWidth +'px';");
			}
		});
	    setUpWebView(planView);
		planView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		String plan = pref.getString("dailybible.plan", "<!DOCTYPE html><html><head><meta charset='utf-8'/><title>Daily Plan</title><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }  .audio{visibility:hidden;} </STYLE></head><body> <div class=\"esv\"><h2>Genesis 1 <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/01001001-01001031\">Listen</a>)</small></h2> <div class=\"esv-text\"><h3 id=\"p01001001.01-1\">The Creation of the World</h3> <p class=\"chapter-first\" id=\"p01001001.06-1\"><span class=\"chapter-num\" id=\"v01001001-1\">1:1&nbsp;</span>In the beginning, God created the heavens and the earth. <span class=\"verse-num\" id=\"v01001002-1\">2&nbsp;</span>The earth was without form and void, and darkness was over the face of the deep. And the Spirit of God was hovering over the face of the waters.</p>  <p id=\"p01001003.01-1\"><span class=\"verse-num\" id=\"v01001003-1\">3&nbsp;</span>And God said, &#8220;Let there be light,&#8221; and there was light. <span class=\"verse-num\" id=\"v01001004-1\">4&nbsp;</span>And God saw that the light was good. And God separated the light from the darkness. <span class=\"verse-num\" id=\"v01001005-1\">5&nbsp;</span>God called the light Day, and the darkness he called Night. And there was evening and there was morning, the first day.</p>  <p id=\"p01001006.01-1\"><span class=\"verse-num\" id=\"v01001006-1\">6&nbsp;</span>And God said, &#8220;Let there be an expanse in the midst of the waters, and let it separate the waters from the waters.&#8221; <span class=\"verse-num\" id=\"v01001007-1\">7&nbsp;</span>And God made the expanse and separated the waters that were under the expanse from the waters that were above the expanse. And it was so. <span class=\"verse-num\" id=\"v01001008-1\">8&nbsp;</span>And God called the expanse Heaven. And there was evening and there was morning, the second day.</p>  <p id=\"p01001009.01-1\"><span class=\"verse-num\" id=\"v01001009-1\">9&nbsp;</span>And God said, &#8220;Let the waters under the heavens be gathered together into one place, and let the dry land appear.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001010-1\">10&nbsp;</span>God called the dry land Earth, and the waters that were gathered together he called Seas. And God saw that it was good.</p>  <p id=\"p01001011.01-1\"><span class=\"verse-num\" id=\"v01001011-1\">11&nbsp;</span>And God said, &#8220;Let the earth sprout vegetation, plants yielding seed, and fruit trees bearing fruit in which is their seed, each according to its kind, on the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001012-1\">12&nbsp;</span>The earth brought forth vegetation, plants yielding seed according to their own kinds, and trees bearing fruit in which is their seed, each according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001013-1\">13&nbsp;</span>And there was evening and there was morning, the third day.</p>  <p id=\"p01001014.01-1\"><span class=\"verse-num\" id=\"v01001014-1\">14&nbsp;</span>And God said, &#8220;Let there be lights in the expanse of the heavens to separate the day from the night. And let them be for signs and for seasons, and for days and years, <span class=\"verse-num\" id=\"v01001015-1\">15&nbsp;</span>and let them be lights in the expanse of the heavens to give light upon the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001016-1\">16&nbsp;</span>And God made the two great lights&#8212;the greater light to rule the day and the lesser light to rule the night&#8212;and the stars. <span class=\"verse-num\" id=\"v01001017-1\">17&nbsp;</span>And God set them in the expanse of the heavens to give light on the earth, <span class=\"verse-num\" id=\"v01001018-1\">18&nbsp;</span>to rule over the day and over the night, and to separate the light from the darkness. And God saw that it was good. <span class=\"verse-num\" id=\"v01001019-1\">19&nbsp;</span>And there was evening and there was morning, the fourth day.</p>  <p id=\"p01001020.01-1\"><span class=\"verse-num\" id=\"v01001020-1\">20&nbsp;</span>And God said, &#8220;Let the waters swarm with swarms of living creatures, and let birds fly above the earth across the expanse of the heavens.&#8221; <span class=\"verse-num\" id=\"v01001021-1\">21&nbsp;</span>So God created the great sea creatures and every living creature that moves, with which the waters swarm, according to their kinds, and every winged bird according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001022-1\">22&nbsp;</span>And God blessed them, saying, &#8220;Be fruitful and multiply and fill the waters in the seas, and let birds multiply on the earth.&#8221; <span class=\"verse-num\" id=\"v01001023-1\">23&nbsp;</span>And there was evening and there was morning, the fifth day.</p>  <p id=\"p01001024.01-1\"><span class=\"verse-num\" id=\"v01001024-1\">24&nbsp;</span>And God said, &#8220;Let the earth bring forth living creatures according to their kinds&#8212;livestock and creeping things and beasts of the earth according to their kinds.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001025-1\">25&nbsp;</span>And God made the beasts of the earth according to their kinds and the livestock according to their kinds, and everything that creeps on the ground according to its kind. And God saw that it was good.</p>  <p id=\"p01001026.01-1\"><span class=\"verse-num\" id=\"v01001026-1\">26&nbsp;</span>Then God said, &#8220;Let us make man in our image, after our likeness. And let them have dominion over the fish of the sea and over the birds of the heavens and over the livestock and over all the earth and over every creeping thing that creeps on the earth.&#8221;</p>  <div class=\"block-indent\"> <p class=\"line-group\" id=\"p01001027.01-1\"><span class=\"verse-num\" id=\"v01001027-1\">27&nbsp;</span>So God created man in his own image,<br /> <span class=\"indent\"></span>in the image of God he created him;<br /> <span class=\"indent\"></span>male and female he created them.</p> </div>  <p id=\"p01001028.01-1\"><span class=\"verse-num\" id=\"v01001028-1\">28&nbsp;</span>And God blessed them. And God said to them, &#8220;Be fruitful and multiply and fill the earth and subdue it and have dominion over the fish of the sea and over the birds of the heavens and over every living thing that moves on the earth.&#8221; <span class=\"verse-num\" id=\"v01001029-1\">29&nbsp;</span>And God said, &#8220;Behold, I have given you every plant yielding seed that is on the face of all the earth, and every tree with seed in its fruit. You shall have them for food. <span class=\"verse-num\" id=\"v01001030-1\">30&nbsp;</span>And to every beast of the earth and to every bird of the heavens and to everything that creeps on the earth, everything that has the breath of life, I have given every green plant for food.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001031-1\">31&nbsp;</span>And God saw everything that he had made, and behold, it was very good. And there was evening and there was morning, the sixth day.</p> </div> </div> </body></html>");
		todaysPlanShown = plan;
		// The picture listener lets onNewPicture restore a saved scroll position once the plan
		// content has been drawn.
		planView.setPictureListener(this);
		planView.loadDataWithBaseURL("http://esvapi.org", plan, "text/html", "utf-8", null);
				
		viewclient = new DailyWebView(getActivity());
		searchView.setWebViewClient(viewclient);
		setUpWebView(searchView);
		searchView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		searchView.setPictureListener(this);
		// Placeholder instructions shown until the first search result arrives.
		searchView.loadData("<html><head><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; } </STYLE></head><body><table align=\"center\"> <tr><td align=\"center\" valign=\"middle\"><font color=\"#37B70A\">Press menu for versions</font><br><h4>Search for any verse or passage</h4> eg: John 3:16<br><h4>Search any term</h4>eg: Jesus</td></tr></table></body></html>", "text/html", "utf-8");												
		updateDaily = pref.getBoolean("update_daily", updateDaily);	
		
		// The play and promotion buttons are looked up last; preInit attaches their listeners.
		playBtn = (Button) mView.findViewById(R.id.playBtn);
		promBtn = (Button) mView.findViewById(R.id.promBtn);
	}

	/**
	 * Turns on JavaScript, zoom controls and UTF-8 for a WebView.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void setUpWebView(WebView wView) {
		wView.getSettings().setJavaScriptEnabled(true);
		wView.getSettings().setBuiltInZoomControls(true);
		wView.getSettings().setDefaultTextEncodingName("utf-8");
		Method m;
		try {
			// setIsCacheDrawBitmap is called through reflection because it exists only on some
			// builds. When it is absent, getMethod throws, the catch swallows the error, and the
			// layout algorithm is left unchanged as well.
			m = wView.getClass().getMethod("setIsCacheDrawBitmap", Boolean.TYPE);
			if (m != null) {
				m.invoke(wView, false);
				wView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
			}
		} catch (Throwable e) {				
		}
	}
	
	/**
	 * Runs once after initViews. It reads the ad flag, opens the database, builds the devotion
	 * list and its data sources, starts and binds the media service, and wires every button. It
	 * sets initialized to true before loading ads and the support menu.
	 */
	void preInit() {
		try {
			showAds = pref.getBoolean("showads", true);
		} catch (Exception e1) {
			showAds = true;					
		}
		
		// Any failure while opening the database or wiring the list is only printed, so the rest
		// of the setup still runs.
		try {
			db = new DBAdapter(getActivity());
			db.open();		
			
			// The false flag selects the main-list rendering in SimpleAdapter.getView rather than
			// the checkbox settings rows.
			devAdapter = new SimpleAdapter(getActivity(), R.layout.dr_news_main, false);
			((ListView)mView.findViewById(R.id.devView)).setAdapter(devAdapter);
			((ListView)mView.findViewById(R.id.devView)).setOnItemClickListener(this);								
			sermonsPresent = pref.getBoolean("ADD_SERMONS", false);
			// The fragment is the lifecycle owner, so these observers stop with it. Each emission
			// replaces the whole list and rebuilds the adapter.
			DevotionManager.get(mContext).getPodcasts(false).observe(this, p -> { podcasts = p; updateDevotionList(); });
			DevotionManager.get(mContext).getDevotions(false).observe(this, d -> { devotions = d; updateDevotionList(); });
			
			// Also requests the remote feed, which overwrites the stored podcasts and devotions
			// when it answers.
			getDevotions();
			
		} catch (Exception e) {			
			e.printStackTrace();
		}		
		
		// The service is started before it is bound, so it stays alive after unbind and audio can
		// go on after the screen closes.
		try{
			Intent svc =new Intent(getActivity(), DailyBibleMediaService.class);
			getActivity().startService(svc);
			getActivity().bindService(new Intent(getActivity(), DailyBibleMediaService.class), mConnection, Context.BIND_AUTO_CREATE);
		}catch(Exception e){
			e.printStackTrace();
		};
		
		// The search box suggests entries from the bible resource array.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.bible, android.R.layout.simple_dropdown_item_1line);
		searchText.setAdapter(adapter);
		 		  		  		        			
		final ImageButton searchBtn = (ImageButton) mView.findViewById(R.id.searchBoxBtn);
		
		// The voice-search button is removed when no installed activity handles the
		// speech-recognition intent.
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0 ) {
			searchBtn.setVisibility(View.GONE);
			searchBtn.setEnabled(false);
		}
					
		searchBtn.setOnClickListener(this);				
					
		ImageButton startSearchBtn = (ImageButton) mView.findViewById(R.id.searchBtn);
		startSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		
		// Toggles playback, and only once setup is done and no start is pending. Stopping pauses
		// the player and hides the progress views. Starting logs analytics, takes the URLs for the
		// current tab and calls the remote player on a new thread.
		playBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (initialized && readyForPlay) {
					if (isPlaying) {
						try {
							dailyPlayer.pause(false);
							playBtn.setText(R.string.play);
							isPlaying = false;
							pbar.setVisibility(View.GONE);
							seekbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// The tab index is turned into an analytics source name; the same mapping
						// repeats in the other handlers.
						int tab = tabHost.getCurrentTab();
						Map<String, String> prop = new HashMap<String, String>();
						prop.put("Source", (tab == 0) ? "DailyVerse" : (tab == 1 ? "DailyPlan" : (tab == 2 ? "Devotion" : "Search")));																		
						Analytics.trackEvent("Play", prop, false);						
						final String[] urls = getCurrentAudioURL();
													
						// Nothing starts until the service is bound and the current page has given
						// at least one non-null audio URL.
						if (dailyPlayer != null && urls != null && urls.length >= 1 && urls[0] != null)							
						{								
							Toast.makeText(getActivity(), "Please wait while audio starts", Toast.LENGTH_SHORT)
								.show();																						
							Thread t = new Thread() {			
								@Override
								public void run()  {																
									try {
										// readyForPlay and isPlaying are set before the remote
										// play call, so taps made during that call are ignored.
										readyForPlay = false;
										isPlaying = true;
			                   	 		dailyPlayer.play(urls, currentPlayDetails);
			                   	 		// Posting to the button moves the label change back onto
			                   	 		// the UI thread.
			                   	 		playBtn.post(new Runnable() {
			                   	 			@Override
			                   	 			public void run() {
			                   	 				playBtn.setText(R.string.stop);
			                   	 			}
			                   	 		});
									} catch (Exception e) {	
										e.printStackTrace();
									}									
								}
							};
							
							t.start();
						}						
					}
				}								
			}
		});
		
		Button shareBtn = (Button) mView.findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (initialized) {
					int tab = tabHost.getCurrentTab();
					Map<String, String> prop = new HashMap<String, String>();
					prop.put("Source", (tab == 0) ? "DailyVerse" : (tab == 1 ? "DailyPlan" : (tab == 2 ? "Devotion" : "Search")));																		
					Analytics.trackEvent("Share", prop, false);							
					sendEmail();
				}
			}
		});
		
		// The same QuickAction is reused for every tap. It is cleared first and then filled for
		// the current tab: Save and Index always, Version and Chapter only on the verse tab, Prev
		// and Next only on the plan tab.
		ImageButton saveBtn = (ImageButton) mView.findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (initialized) {
					mQuickAction.clearActions(); 
					mQuickAction.addActionItem(saveAction);
					if (tabHost.getCurrentTab() == 0) {
						mQuickAction.addActionItem(versionAction);
						mQuickAction.addActionItem(chapterAction);
					}
					mQuickAction.addActionItem(indexAction);
					if (tabHost.getCurrentTab() == 1) {
						mQuickAction.addActionItem(prevAction);
						mQuickAction.addActionItem(nextAction);
					}
						
					mQuickAction.setAnimStyle(4);
					mQuickAction.show();
				}
			  }
		});
				
		// Created after the listener above but before any tap can reach it, anchored to the save
		// button.
		mQuickAction = new QuickAction(saveBtn);
		
		saveAction = new ActionItem();
    	saveAction.setTitle(getString(R.string.save));
    	saveAction.setIcon(getResources().getDrawable(R.drawable.save));
    	
    	chapterAction = new ActionItem();
    	chapterAction.setTitle("Chapter");
    	chapterAction.setIcon(getResources().getDrawable(R.drawable.index));
    	
    	versionAction = new ActionItem();
    	versionAction.setTitle("Version");
    	versionAction.setIcon(getResources().getDrawable(R.drawable.version));
    	
    	indexAction = new ActionItem();
    	indexAction.setTitle("Index");
    	indexAction.setIcon(getResources().getDrawable(R.drawable.index));
    	
    	nextAction = new ActionItem();
    	nextAction.setTitle("Next");
    
    	prevAction = new ActionItem();
    	prevAction.setTitle("Prev");
    	    	
    	// The menu is dismissed and the event logged even when setup is unfinished and nothing was
    	// saved.
    	saveAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if(initialized) saveData();
				mQuickAction.dismiss();
							
				int tab = tabHost.getCurrentTab();
				Map<String, String> prop = new HashMap<String, String>();
				prop.put("Source", (tab == 0) ? "DailyVerse" : (tab == 1 ? "DailyPlan" : (tab == 2 ? "Devotion" : "Search")));																		
				Analytics.trackEvent("Save", prop, false);
			}
	    });
    	versionAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Passes true, so the version switch applies only to what is on screen and the
				// stored daily version stays as it is.
				if(initialized) chooseDailyVersion(true);
				mQuickAction.dismiss();
				
				Analytics.trackEvent("Index", null, false);
			}
	    });
	    chapterAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(initialized) showChapter();
				mQuickAction.dismiss();
				
				int tab = tabHost.getCurrentTab();
				Map<String, String> prop = new HashMap<String, String>();
				prop.put("Source", (tab == 0) ? "DailyVerse" : (tab == 1 ? "DailyPlan" : (tab == 2 ? "Devotion" : "Search")));																		
				Analytics.trackEvent("Chapter", prop, false);									
			}
	    });
    	
	   
        // Moves the stored plan date forward one day, persists it and refetches the plan.
        nextAction.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				if(initialized) {			
					
					// Without a stored plan date, the plan starts from Util.getStartPlanDate.
					long planDate = pref.getLong("plandate", Util.getStartPlanDate().getTimeInMillis());										
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(planDate);
					
					// Calendar.add carries into the month and year, so the last day of a month
					// becomes the first day of the next month, and the last day of a year becomes
					// the first day of the next year.
					c.add(Calendar.DAY_OF_YEAR, 1);
					
					SharedPreferences.Editor edit = pref.edit();
					edit.putLong("plandate", c.getTimeInMillis());
					// commit writes synchronously, so updatePlan's worker thread reads the new
					// date.
					edit.commit();
					Backup.requestBackup(getActivity());
					
					Toast.makeText(getActivity(), "Updating plan", Toast.LENGTH_LONG).show();
					
					updatePlan();
				}
				mQuickAction.dismiss();
				
				int tab = tabHost.getCurrentTab();
				Map<String, String> prop = new HashMap<String, String>();
				prop.put("Source", (tab == 0) ? "DailyVerse" : (tab == 1 ? "DailyPlan" : (tab == 2 ? "Devotion" : "Search")));																		
				Analytics.trackEvent("Next", prop, false);
				
			}
	    });
        
        
        // Mirrors Next with a one-day step back, again carried across month and year boundaries by
        // Calendar.add.
        prevAction.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				if(initialized) {			
					
					long planDate = pref.getLong("plandate", Util.getStartPlanDate().getTimeInMillis());										
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(planDate);
					
					c.add(Calendar.DAY_OF_YEAR, -1);
					
					SharedPreferences.Editor edit = pref.edit();
					edit.putLong("plandate", c.getTimeInMillis());
					edit.commit();
					Backup.requestBackup(getActivity());

					Toast.makeText(getActivity(), "Updating plan", Toast.LENGTH_LONG).show();
					
					updatePlan();
				}
				mQuickAction.dismiss();
				
				int tab = tabHost.getCurrentTab();
				Map<String, String> prop = new HashMap<String, String>();
				prop.put("Source", (tab == 0) ? "DailyVerse" : (tab == 1 ? "DailyPlan" : (tab == 2 ? "Devotion" : "Search")));																		
				Analytics.trackEvent("Prev", prop, false);
				
			}
	    });
        
        indexAction.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				if(initialized) {
					Intent intent = new Intent(getActivity(), BibleIndexView.class);				
					// Request code 10 has no branch of its own in onActivityResult; coming back
					// only resynchronizes the play button with the player.
					startActivityForResult(intent, 10);
				}				
				mQuickAction.dismiss();
				
				int tab = tabHost.getCurrentTab();
				Map<String, String> prop = new HashMap<String, String>();
				prop.put("Source", (tab == 0) ? "DailyVerse" : (tab == 1 ? "DailyPlan" : (tab == 2 ? "Devotion" : "Search")));																		
				Analytics.trackEvent("Index", prop, false);								
			}
	    });
        
        // Clears both of the app's notifications once the screen is up; errors are ignored.
        try {        	
            NotificationManager nman = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if ( nman != null ) {
	        	nman.cancel(DAILYBIBLE_ID);
	        	nman.cancel(DAILYBIBLE_NOTIFY_ID);
            }
        } catch (Exception e) {
        	
        }
	    
		searchPlayBtn = (ImageButton) mView.findViewById(R.id.searchplay);
	
		searchPlayBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchPlay();			
			}
		});								
	
		// Loads the saved search version before initialized is set.
		selectedVersion = pref.getInt("version", selectedVersion) ;				
		// Every button handler checks this flag, so taps before this point do nothing.
		initialized = true;
		
		setupAds(); 
		initDonate();
	}

	/**
	 * Builds the support menu, anchored to the donate button, with Donate and Forum entries.
	 */
	private void initDonate() {		
		mSuppQuickAction = new QuickAction(mView.findViewById(R.id.donBtn));
		
		donateAction = new ActionItem();
		donateAction.setTitle("Donate");
		donateAction.setIcon(getResources().getDrawable(R.drawable.donate));
		donateAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback forwards the chosen sku to dHandler.showSupport; dHandler is
				// assigned in onResume.
				Util.launchSupport(getActivity(), sku -> dHandler.showSupport(sku, false));
				mSuppQuickAction.dismiss();
			}
			
		});
		
		forumAction = new ActionItem();
		forumAction.setTitle("Forum");
		forumAction.setIcon(getResources().getDrawable(R.drawable.forum));
		forumAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://devotionhub.example/forum/index.php?action=devotion"));
		        getActivity().startActivity(intent);
		        
		        mSuppQuickAction.dismiss();
			}
			
		});
		
		mSuppQuickAction.setAnimStyle(4);
		
		// The menu is cleared and filled again on every tap, because the QuickAction keeps the
		// items it was given before.
		mView.findViewById(R.id.donBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSuppQuickAction.clearActions();
				
				mSuppQuickAction.addActionItem(donateAction);
				mSuppQuickAction.addActionItem(forumAction);												
				mSuppQuickAction.show();
			}
		});		
	}

	/**
	 * Sets the bottom margin of the search and verse views to 0. It runs instead of loading ads
	 * for premium accounts, and the casts require both views' layout params to be
	 * MarginLayoutParams.
	 */
	private void cleanLayouts() {
		LayoutParams params = searchView.getLayoutParams();
		MarginLayoutParams paramsSearchWebView = (MarginLayoutParams) params;
		paramsSearchWebView.bottomMargin = 0;
		searchView.setLayoutParams(params);
							
		params = verseView.getLayoutParams();
		MarginLayoutParams paramsVerseWebView = (MarginLayoutParams) params;
		paramsVerseWebView.bottomMargin = 0;
		verseView.setLayoutParams(params);
	}

	
	/**
	 * Both stay null when the account is premium at setup. resumeAds, pauseAds and destroyAds
	 * check premium status again rather than checking for null.
	 */
	private AdManagerAdView adView = null;
	private AdManagerAdView adViewSearch = null;	
	/**
	 * Hides both banners and rebuilds the devotion list, which checks premium status again when
	 * deciding on ad rows.
	 */
	public void hideAds() {
		adView.setVisibility(View.GONE);
		adViewSearch.setVisibility(View.GONE);		 
		updateDevotionList();
	}
	
	
	/**
	 * Non-premium accounts get both banners loaded through Ads.displayAds; premium accounts get
	 * the margin cleanup instead.
	 */
	private void setupAds() {
		if (!Util.isPremiumAccount(getActivity())) {																	
			adView = (AdManagerAdView) mView.findViewById(R.id.adView);
			Ads.displayAds(adView);
			adViewSearch = (AdManagerAdView) mView.findViewById(R.id.adViewSearch);
			Ads.displayAds(adViewSearch);
		} else 
			cleanLayouts();
	}
	
	/**
	 * The ad views follow the fragment's resume, pause and destroy lifecycle.
	 */
	private void resumeAds() {
		if (!Util.isPremiumAccount(getActivity())) {
			adView.resume();
			adViewSearch.resume();
		}
	}

	private void pauseAds() {
		if (!Util.isPremiumAccount(getActivity())) {
			adView.pause();
			adViewSearch.pause();
		}
	}
	
	private void destroyAds() {
		if (!Util.isPremiumAccount(getActivity())) {
			adView.destroy();
			adViewSearch.destroy();
		}
	}
	
	/**
	 * Starts a worker thread that fetches today's verse once per date. It then always reschedules
	 * the update alarm, because updateTimer sits outside the try block.
	 */
	private void postInit() {
		new Thread() {			
			@Override
		public void run() 
	    {
	        // Passed to updateTimer, which does not read it.
	        boolean todayUpdated = false;
	        try {	
	        	String lastUpdateDate = pref.getString("lastupdate", "");
	        	Calendar c =  Calendar.getInstance();
	        	// Runs only on the first start of a new date; on other starts Util.refresh is
	        	// called with the preferences instead.
	        	if (!todaysDate.equals(lastUpdateDate)){
			       		int currentVersion = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0);
			       		freshTodaysVerse = DailyBibleFetcher.getNewTodaysVerse(todaysDate, currentVersion, db);
			       		
			       		String shortUrl = "http://devotionhub.example";
			       		// If the fetch fails, the shown verse stays and the share link keeps its
			       		// default value.
			       		if (freshTodaysVerse == null)
			       			freshTodaysVerse = todaysVerseShown;
			       		else {
			       			shortUrl = null;
			       			int shortIndex = freshTodaysVerse.indexOf("http%3A%2F%2Fj.mp%2F");
			       			if (shortIndex != -1) {
			       				// The code ends at the next double quote after the marker.
			       				int endIndex = freshTodaysVerse.indexOf("\"", shortIndex + 1);
			       				if (endIndex != -1) {
			       					shortUrl = "http://j.mp/" + freshTodaysVerse.substring(shortIndex + 20, endIndex);
			       				}
			       			}
			       			
			       			// Without an embedded short link, the share page URL is built from the
			       			// base, the version path and the date plus ".htm", then shortened; if
			       			// shortening fails as well, the default link is used.
			       			if (shortUrl == null)
			       				shortUrl = Util.shorten(Util.SHARE_LINK_BASE + Util.versionsBases[currentVersion] + todaysDate + ".htm");
			       			
			       			if (shortUrl == null)
			       				shortUrl = "http://devotionhub.example";
			       		}
			       		
			       		// Saves the link and marks today as fetched in a single commit, so a
			       		// failure before this point lets the next start try again.
			       		SharedPreferences.Editor edit = pref.edit();
			       		edit.putString("dailybible.verse.url", shortUrl);
			       		edit.putString("lastupdate", todaysDate);
			       		edit.commit();
						Backup.requestBackup(getActivity());
			       		
			       		todayUpdated = true;
			       		
			       		// Relies on mode still holding its initial 0, so the handler stores and
			       		// shows freshTodaysVerse and then steps through its startup states.
			       		mRedrawHandler.refresh(10);
	        	} else {
	        		Util.refresh(pref, mContext);
	        	}
			        		        		        	        									
	       	 } catch (Exception e) {
	       	 }
	        
	        // Runs after every start, including after an exception in the fetch.
	        updateTimer(todayUpdated);
	    }
		}.start();		
	}

	/**
	 * Takes the text between the first h2 tag and the next colon as the chapter. For example,
	 * "<h2>John 3:16" gives "John 3". If there is no h2 tag or no colon, the index is not opened.
	 */
	private void showChapter() {
		if (verseDisplayed != null) {
			int start = verseDisplayed.indexOf("<h2>");
			if (start != -1) {
				int end = verseDisplayed.indexOf(":", start);
				if (end != -1) {
					String chapter = verseDisplayed.substring(start + 4, end);
					Intent intent = new Intent(getActivity(), BibleIndexView.class);				
					intent.putExtra("chapter", chapter);															
					startActivity(intent);					
				}
			}
		}
	}

	/**
	 * Works like the play button but plays the audio link found in the last search result, with a
	 * fixed label for the player.
	 */
	private void searchPlay() {
		if (initialized && readyForPlay) {
			if (isPlaying) {
				try {
					dailyPlayer.pause(false);
					playBtn.setText(R.string.play);
					isPlaying = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
										
				// searchPlayURL stays null until loadSearchResult finds an audio link, so in that
				// case nothing starts.
				final String[] urls = {searchPlayURL};
								
				if (dailyPlayer != null && urls != null && urls.length >= 1 && urls[0] != null)							
				{								
					Toast.makeText(getActivity(), "Please wait while audio starts", Toast.LENGTH_SHORT)
						.show();																						
					Thread t = new Thread() {			
						@Override
						public void run()  {																
							try {
								readyForPlay = false;
		                   	 	dailyPlayer.play(urls, "Verses from Search");
		                   	 	handler.post(new Runnable() {
		                   	 		@Override
		                   	 		public void run() {
		                   	 			playBtn.setText(R.string.stop);
		                   	 		}
		                   	 	});
		                   	 	// Unlike the main play button, isPlaying is set here only after
		                   	 	// the remote play call returns.
		                   	 	isPlaying = true;
							} catch (Exception e) {	
								e.printStackTrace();
							}									
						}
					};
					
					t.start();
				}
				
			}
		}
	}	
	
	/**
	 * Opens the no-ads support flow and passes the chosen sku to dHandler.
	 */
	public void removeAds() {
		Util.launchNoAdsSupport(getActivity(), sku -> dHandler.showSupport(sku, false));
	}
	/**
	 * Saves only on the verse and plan tabs, using the history HTML while dateMode is set and the
	 * cached HTML otherwise; Util.getTitle derives the title from the same text.
	 */
	private void saveData() {
		int currentTab = tabHost.getCurrentTab();
		if (currentTab == 0 || currentTab == 1) {
			String text = currentTab == 0 ? (dateMode ? historyVerse : pref.getString("dailybible.verse", "")) : (dateMode ? historyPlan : pref.getString("dailybible.plan",""));
			Util.saveData(text, Util.getTitle(text), getActivity());
		}
	}

	
	/**
	 * Returns the last share link in the HTML, or null. It tries the bare-host .htm link, then the
	 * www form, then the last percent-encoded link up to the next quote.
	 */
	String getLink(String body) {		
		// lastIndexOf means the final occurrence in the page wins, and last + 4 keeps the ".htm"
		// suffix.
		int index = body.lastIndexOf("http://devotionhub.example");
		String link = null;
		if (index != -1) {
			int last = body.indexOf(".htm", index);
			if (last != -1) {
				link = body.substring(index, last + 4);
			}
		} else {
			index = body.lastIndexOf("http://www.devotionhub.example/");
			if (index != -1) {
				int last = body.indexOf(".htm", index);
				if (last != -1) {
					link = body.substring(index, last + 4);
				}
			} else {
				index = body.lastIndexOf("http%3A%2F%2F");
				if (index != -1) {
					int last = body.indexOf('\"', index);
					if (last != -1) {
						link = body.substring(index, last);
						link = link.replaceAll("%3A", ":");
						link = link.replaceAll("%2F", "/");
					}
				}
			}
		}
		
		return link;
	}
	public void spread() {		
		Util.sendEmail(getActivity(), Util.commonMessage, Util.homelink, "Daily Bible on Mobile. ", false, false);
	}
	/**
	 * On the verse tab the verse HTML is the body. On any other tab the body is a one-line plan
	 * summary, and the link comes from the plan HTML.
	 */
	public void sendEmail() {
		String body = null;
		boolean unlinked = true;
		int currentTab = tabHost.getCurrentTab();
		if (currentTab == 0) {
			body = dateMode ? historyVerse : pref.getString("dailybible.verse", "");
		} else {
			// plantype defaults to 2, and the date is the chosen history date while dateMode is
			// set, otherwise today's date.
			body = "DailyPlan : " + plans[pref.getInt("plantype", 2)] + " : " + (dateMode ? planHistorySeed : todaysDate);
		}															
		
		String link = getLink(currentTab == 0 ? body : (dateMode ? historyPlan : pref.getString("dailybible.plan", "")));
		
		// After a temporary version switch, the verse on screen differs from the stored one, so
		// the switched verse and its link are shared instead.
		if (currentTab == 0 && currentVersionShown != pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0))
		{
			body = currentVersionVerse;
			link = currentVersionVerseUrl;
		}
						
		// The last flag is false whenever a link was found and true only when none was.
		Util.sendEmail(getActivity(), body, link, "Bible Verse", currentTab == 0, link != null ? false : unlinked);
		
	}

	/**
	 * Delegates to the static form using this fragment's player, which may be null before the
	 * service connects.
	 */
	public void confirmAndExit() {
		confirmAndExit(getActivity(), dailyPlayer);
	}

	/**
	 * While audio plays, asks whether to keep it playing in the background, then leaves the activity.
	 */
	static void confirmAndExit(final Activity activity, final DailyPlayer dailyPlayer) {
		// When the player is idle, it is destroyed below before exitApp runs, so this stays false
		// and exitApp does not destroy it a second time.
		boolean quitAfterStopping = false;
		try {
			if (dailyPlayer != null) {				
				if (dailyPlayer.isPlaying()) {
					new AlertDialog.Builder(activity)
					.setTitle("Exiting")		
					.setMessage("Continue playing audio in background?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							exitApp(activity, dailyPlayer, false);
						}
	
						
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							exitApp(activity, dailyPlayer, true);
						}
	
						
					})
	  				.show();
				} else {
					// Any exception from the remote calls, including isPlaying, leads to the catch
					// at the end, which exits and stops playback.
					try{
						dailyPlayer.destroy();
					} catch (Exception e) {
						
					}
					exitApp(activity, dailyPlayer, quitAfterStopping);							
				}
			} else
				exitApp(activity, dailyPlayer, true);
		} catch (Exception e) {
			exitApp(activity, dailyPlayer, true);
		}
	}
	
	/**
	 * The activity is finished in every case. Errors from destroy, including those from a null
	 * player, are printed and do not block finishing.
	 */
	private static void exitApp(Activity activity, DailyPlayer dailyPlayer, boolean stopPlay) {
		if (stopPlay) {
			try {
				dailyPlayer.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}							
		activity.finish();
	}
	
	/**
	 * Fetches the devotion feed as JSON and parses it with Gson into a DevotionRequest. It hands
	 * both lists to DevotionManager and rebuilds the adapter on the response thread. Errors are
	 * ignored, so the cached lists stay in use.
	 */
	public void getDevotions () {
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		RequestQueue queue = mQueue;
		String url = "http://www.devotionhub.example/devo/feed";  	

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
		  new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		      Gson gson = new Gson();
		      DevotionRequest mDevosRequest = gson.fromJson(response, DevotionRequest.class);
		      // Gson returns null for an empty body, in which case nothing is stored.
		      if(mDevosRequest!= null){
		    	  DevotionManager.get(mContext).setDevotions(mDevosRequest.devotions);
			      DevotionManager.get(mContext).setPodcasts(mDevosRequest.podcasts);
			      updateDevotionList();
		      }		      
		    }
		  },
		  new Response.ErrorListener() {
		     @Override
		     public void onErrorResponse(VolleyError error) {
		     }
		  }
		)
		{
			// Every request carries a JSON content-type header.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String>  params = new HashMap<String, String>();
		  		params.put("Content-Type", "application/json");
		  		return params;
			  }
		};		
		
		queue.add(stringRequest);
	}
	
	/** One queue for the devotion feed, stopped when the fragment is destroyed. */
	private RequestQueue mQueue;
	/**
	 * Both lists start empty, so updateDevotionList can run before any data arrives; the LiveData
	 * observers replace them as a whole.
	 */
	private List<Podcast> podcasts = new ArrayList<>();
	private List<Devotion> devotions = new ArrayList<>();
	/**
	 * Lays out the mixed list: a header string, podcast rows, null ad slots, a random promo string
	 * at devStart, a "Devotions" header at devStart + 1, then devotion rows with more ad slots.
	 * SimpleAdapter.getView and onItemClick rely on these positions.
	 */
	private void updateDevotionList() {
		devAdapter.clear();
	    int devIndex = 0;
	    devStart = 0;
		// Row 0 is always this header; both getView and onItemClick treat it as the podcast
		// header.
		devAdapter.add("Devotional Audio Podcasts");
		for (Podcast p : podcasts) {
			devAdapter.add(new String[] {p.podcastName, p.hostName, p.feedUrl});
			devIndex++;
		}
		
		// every sixth row from position six on is an ad slot for non-premium users
		for (int i =0; i< devAdapter.getCount(); i++) {
        	
        	// Inserting shifts the following rows down, and getCount is read again on each pass.
        	// For example, a header plus 7 podcasts gives 8 rows, so a null goes in at 6 and the
        	// count becomes 9.
        	if ((i > 4 ) && ((i % 6) == 0) && !Util.isPremiumAccount(mContext))
        		devAdapter.insert(null, i);
        }

		// devStart is fixed after the podcast ad slots have been inserted, so it marks the promo
		// row.
		devStart = devAdapter.getCount();
		// The promo text is chosen at random on every rebuild, and getView casts that row to
		// String.
		int devItemIndex = random.nextInt(devFirstItem.length);
		// True only when no podcasts were listed; this decides whether the promo row opens the
		// store or the forum.
		isStore = (devIndex == 0);
		devAdapter.add(devFirstItem[devItemIndex]);
		
		// This header lands at devStart + 1, which getView and onItemClick treat as the devotions
		// header.
		devAdapter.add("Devotions");
		devIndex = 0;
		for (Devotion d : devotions) {
			devAdapter.add(new String[] {d.devotionName, d.hostName, d.feedUrl});
			devIndex++;
		}
		
        // Starts at devStart, but the test uses absolute positions. For example, with devStart 4,
        // a devotion header at 5 and 7 devotions giving 13 rows, nulls go in at 6 and 12, ending
        // at 15 rows.
        for (int i = devStart; i< devAdapter.getCount(); i++) {
        	
        	if ((i > 4 ) && ((i % 6) == 0) && !Util.isPremiumAccount(mContext))
        		devAdapter.insert(null, i);
        }
	}

	/**
	 * Shows the installed version name in the about text, with Support and Contact buttons.
	 */
	public void showAbout() {
		String version;
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Fallback used when the package lookup fails.
			version = "7.1";
		}
		AlertDialog.Builder aboutDialogBuilder = new AlertDialog.Builder(getActivity());			
		aboutDialogBuilder.setIcon(R.drawable.icon)
			.setMessage(String.format(getString(R.string.aboutText), version))
			.setCancelable(true)
			.setTitle(R.string.app_name)
				.setPositiveButton("Support", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Util.launchSupport(getActivity(), sku -> dHandler.showSupport(sku, false));
					}
				}
			)
			.setNeutralButton("Contact us", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {						
					dialog.cancel();
					Intent i = new Intent(Intent.ACTION_SEND);         
					i.setType("text/email");
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@devotionhub.example"});
					i.putExtra(Intent.EXTRA_SUBJECT, "Contact us");
					startActivity(Intent.createChooser(i,"Contact us")); 					
				}
		});
		aboutDialogBuilder.show();
	}

	/**
	 * Lists the plan names with the stored plan type (default 2) preselected.
	 */
	public void showPlans() {
		AlertDialog.Builder settingsDialogBuilder = new AlertDialog.Builder(getActivity());
		settingsDialogBuilder.setTitle("Reading Plans")        
	           .setCancelable(true);  		      
	
			final int currentPlan = pref.getInt("plantype", 2);			
			settingsDialogBuilder.setSingleChoiceItems(planNames, currentPlan, new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		// Choosing the plan already selected, or an index outside the plans array,
			    		// changes nothing and leaves the dialog open.
			    		if ((which != currentPlan) && (which >= 0) && (which < DBConstants.plans.length)) {
			    			SharedPreferences.Editor edit = pref.edit();
			        		edit.putInt("plantype", which);
			        		edit.commit();
			        		try{										
		    					dialog.dismiss(); 
		    				}catch (Exception e){
		    					
		    				}
			        		
			        		updatePlan();
			        		
			    		}				    		
			       }
			});
		
		
		AlertDialog settingsDialog = settingsDialogBuilder.create();
		settingsDialog.show();
	}

	/**
	 * Opens a date picker: on the plan tab it preselects the stored plan date, otherwise today. A
	 * valid choice sets mode and schedules RefreshHandler to load that date.
	 */
	public void choosedate() {							
		Calendar cal =  Calendar.getInstance();
		final int todayYear = cal.get(Calendar.YEAR);
		final int todayMonth = cal.get(Calendar.MONTH);
		final int todayDay = cal.get(Calendar.DAY_OF_MONTH);
		
		// Only the plan tab moves the picker off today.
		if (tabHost.getCurrentTab() == 1) {
			long planDate = pref.getLong("plandate", Util.getStartPlanDate().getTimeInMillis());										
			cal.setTimeInMillis(planDate);
		}
		
		int selYear = cal.get(Calendar.YEAR);
		int selMonth = cal.get(Calendar.MONTH);
		int selDay = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {
						
						// Accepts dates from 2010 through today; anything before 2010 or after
						// today only shows a toast. The picker's months are 0-based here and are
						// converted later, in the handler.
						if (year < 2010 || year > todayYear || ((year == todayYear) && (monthOfYear > todayMonth)) || ((year == todayYear) && (monthOfYear == todayMonth) && (dayOfMonth > todayDay))) {
							Toast.makeText(getActivity(), R.string.notavailable, Toast.LENGTH_LONG)
								.show();
							return;
						}
												
						int currentTab = tabHost.getCurrentTab();
						chosenDay = dayOfMonth;
				    	chosenMonth = monthOfYear;
				    	chosenYear = year;
				    	
				    	// On the verse tab, picking today clears dateMode, and both cases go to
				    	// the DATE_MODE branch, which fetches the verse for the chosen date.
				    	if (currentTab == 0) {
				    		if ((year == todayYear) && (monthOfYear == todayMonth) && (dayOfMonth == todayDay)) {
				    			mode = DATE_MODE;
				    			dateMode = false;
				    		} else {
				    			dateMode = true;
				    			mode = DATE_MODE;
				    		}
				    		// The argument is a delay in milliseconds; the branch that runs is
				    		// chosen by mode, set just above.
				    		mRedrawHandler.refresh(DATE_MODE);
				    	} else if (currentTab == 1) {
				    		// On the plan tab, picking today leaves dateMode as it was; the
				    		// PLAN_DATE_MODE branch stores the plan date and fetches that plan.
				    		if ((year == todayYear) && (monthOfYear == todayMonth) && (dayOfMonth == todayDay)) {
				    			mode = PLAN_DATE_MODE;
				    		} else {
				    			dateMode = true;
				    			mode = PLAN_DATE_MODE;
				    		}
				    		// The same 50 ms delay value serves both tabs, while the work is
				    		// picked by mode being PLAN_DATE_MODE.
				    		mRedrawHandler.refresh(DATE_MODE);
				    	}
					}
				}, 
				selYear, 
				selMonth, 
				selDay
				);

		dateDialog.show();
	}
				
	/**
	 * The verse tab changes the stored daily-verse version. Other tabs change the search version,
	 * which doSearch and loadSearchResult read.
	 */
	public void chooseVersion() {
		
		if (tabHost.getCurrentTab() == 0) {
			chooseDailyVersion(false);			
		} else {
			AlertDialog.Builder settingsDialogBuilder = new AlertDialog.Builder(getActivity());
			settingsDialogBuilder.setTitle("Bible Versions")        
		           .setCancelable(true);  
			// The label order must match versionMapping, and index 6 is the entry that the search
			// code tests for.
			CharSequence[] items = {"NIV", "NASB", "ASV", "KJV", "NKJV", "AMP", "ESV"};
			
			// Reads preferences again through the activity; the file is the same "dailybible" file
			// behind pref.
			settingsDialogBuilder.setSingleChoiceItems(items, selectedVersion, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int item) {
			        SharedPreferences settings = getActivity().getSharedPreferences("dailybible", Context.MODE_PRIVATE);
					final SharedPreferences.Editor edit = settings.edit();				 
					selectedVersion = item;   
					edit.putInt("version", item);  
					edit.commit();
					Backup.requestBackup(getActivity());
					dialog.cancel();
			    }
			});
			AlertDialog settingsDialog = settingsDialogBuilder.create();
			settingsDialog.show();
		}
	}
	
	/**
	 * Lists Util.versionsNames with the stored daily version preselected. A permanent change saves
	 * the choice first, and both kinds of change refetch through updateVerse.
	 */
	private void chooseDailyVersion(final boolean temporarychange) {
		AlertDialog.Builder settingsDialogBuilder = new AlertDialog.Builder(getActivity());
		settingsDialogBuilder.setTitle((temporarychange ? "Switch Verse to" : "DailyVerse Version"))
			   .setCancelable(true);  
		final int currentVersion = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0);			
		settingsDialogBuilder.setSingleChoiceItems(Util.versionsNames, currentVersion, new DialogInterface.OnClickListener() {	    
				@Override
				public void onClick(DialogInterface dialog, int item) {					
				   // A temporary switch leaves the stored daily version alone, so the next start
				   // shows the stored version again.
				   if (!temporarychange) {
					   SharedPreferences.Editor edit = pref.edit();
					   edit.putInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, item);
					   edit.commit();
					   Backup.requestBackup(getActivity());
				   }
				   dialog.cancel();
				   updateVerse(item, temporarychange);			       
				}		    		  
		});
		
		AlertDialog settingsDialog = settingsDialogBuilder.create();
		settingsDialog.show();
	}

	
	/**
	 * Fetches the plan for the stored date and plan type on a worker thread. New content is
	 * persisted and rendered through PLAN_UPDATE, identical content only shows the date toast, and
	 * a failed fetch shows a retry toast.
	 */
	void updatePlan() {
		new Thread() {			
			@Override
			public void run() 
		    { 
				// Read inside the thread, so a date committed by Next, Prev or the date picker
				// just before this call is picked up.
				long planDate = pref.getLong("plandate", Util.getStartPlanDate().getTimeInMillis());										
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(planDate);
			
				String planDateStr = Util.getDate(c);
			
				// Built before the fetch, so both the handler and the unchanged path can show it.
				planToast = "Showing Plan for " + planDateStr + "\n\n" + "Press Next or History to change date";
				
				freshTodaysPlan = DailyBibleFetcher.getTodaysPlan(DBConstants.plans[pref.getInt("plantype", 2)], planDateStr);
		    				       
				if (freshTodaysPlan != null && freshTodaysPlan.length() > 0) 
				{					
					// Identical HTML skips the write, the backup and the redraw.
					if (!freshTodaysPlan.equals(todaysPlanShown)) 
					{											
						SharedPreferences.Editor edit = pref.edit();										
						edit.putString("dailybible.plan.lastupdate", planDateStr);
						edit.putString("dailybible.plan", freshTodaysPlan);
						edit.putInt("dailybible.plancount", 0);
						edit.commit();
						Backup.requestBackup(getActivity());
						
						todaysPlanShown = freshTodaysPlan;
						
						// mode is set before the message is queued so that the handler takes the
						// PLAN_UPDATE branch.
						mode = PLAN_UPDATE;								
						mRedrawHandler.refresh(10);
					} else {
						handler.post(new Runnable() {									
							@Override
							public void run() {
								Toast.makeText(getActivity(), planToast, Toast.LENGTH_LONG).show();
							}
						});
						
					}	
				} else {
					// Null or empty results show a retry toast posted to the UI thread.
					handler.post(new Runnable() {									
						@Override
						public void run() {
							Toast.makeText(getActivity(), "Please try later", Toast.LENGTH_LONG).show();
						}
					});
					
				}
		    }
		}.start();
	}

	/**
	 * Shows a toast, then refetches today's verse in the chosen version on a worker thread. It
	 * derives the share link the same way postInit does and persists it only for permanent
	 * changes. REFRESH_VERSE_MODE draws the result.
	 */
	void updateVerse(final int chosenVersion, final boolean temporarychange) {
		Toast.makeText(getActivity(), (temporarychange ? "Switching todays version" : "Updating DailyVerse Version"), Toast.LENGTH_LONG).show();										
		new Thread() {			
			@Override
			public void run() 
		    {
				int currentVersion = chosenVersion;
			       	
				// Updated for temporary switches too, so sendEmail can tell that the screen no
				// longer shows the stored version.
				currentVersionShown = currentVersion;
				
				todaysDate = Util.getDate();
				currentVersionVerse = DailyBibleFetcher.getNewTodaysVerse(todaysDate, currentVersion, db);
				
				// This default is kept only when the fetch fails, in which case the verse falls
				// back to the one already shown.
				String shortUrl = "devotionhub.example";
			       		if (currentVersionVerse == null)
			       			currentVersionVerse = todaysVerseShown;
			       		else {
			       			shortUrl = null;
			       			int shortIndex = currentVersionVerse.indexOf("http%3A%2F%2Fj.mp%2F");
			       			if (shortIndex != -1) {
			       				int endIndex = currentVersionVerse.indexOf("\"", shortIndex + 1);
			       				if (endIndex != -1) {
			       					shortUrl = "http://j.mp/" + currentVersionVerse.substring(shortIndex + 20, endIndex);
			       				}
			       			}
			       			
			       			if (shortUrl == null)
			       				shortUrl = Util.shorten(Util.SHARE_LINK_BASE + Util.versionsBases[currentVersion] + todaysDate + ".htm");
			       			
			       			if (shortUrl == null)
			       				shortUrl = "http://devotionhub.example";
			       			
			       			// Only permanent changes overwrite the cached verse and its link; a
			       			// temporary switch keeps both in memory fields.
			       			if (!temporarychange) {
			       				SharedPreferences.Editor edit = pref.edit();
			       				edit.putString("dailybible.verse.url", shortUrl);
			       				edit.putString("dailybible.verse", currentVersionVerse);
			       				edit.commit();
			       				Backup.requestBackup(getActivity());
			       			}
			       		}  		
			       		// Always set, so sharing after a switch uses the link that matches the
			       		// switched verse.
			       		currentVersionVerseUrl = shortUrl;
			       		
			       		mode = REFRESH_VERSE_MODE;								
			       		mRedrawHandler.refresh(10);				       		
		    }
		}.start();
	}

	/**
	 * Sometimes replaces everything from the fetcher's footer onward with a random suggestion
	 * followed by the footer. Anything that came after the footer in the input is dropped. Input
	 * with no footer comes back unchanged.
	 */
	private String getUpdatedVerse(String data) {
		// nextInt(100) <= 40 holds for 41 of 100 values. Paid users then always get a suggestion,
		// while others get one when nextInt(10) < 7, so about 0.41 × 0.7 ≈ 0.29 of loads show one.
		if (random.nextInt(100) <= 40) {
			int index = data.indexOf(DailyBibleFetcher.footer);
			if (index != -1) {
				if (paid)
					data = data.substring(0, index) + suggestions[random.nextInt(suggestions.length)] + DailyBibleFetcher.footer;
				else
					if (random.nextInt(10) < 7) {
						data = data.substring(0, index) + suggestions[random.nextInt(suggestions.length)] + DailyBibleFetcher.footer;
				}
			}	
		}
												
		return data;
	}
	
	// settings selection
	public void showSettings() {
		// The plan tab opens a settings list, and other tabs go straight to the update-time
		// picker.
		if (tabHost.getCurrentTab() == 1) {
    		showSettingsSelection();
		} else {
			showTimeOption();
		}
	}

	/**
	 * Sends a synthetic Shift key-down to the WebView of the current tab to start text selection.
	 * Tab 0 maps to the verse view, tab 1 to the plan view, and any other tab to the search view.
	 */
	public void selectAndCopyText() {
		try {
			Toast.makeText(getActivity(), "Select the text to copy", Toast.LENGTH_SHORT).show();
			final KeyEvent shiftPressEvent = new KeyEvent(0,0,
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
			int currentTab = tabHost.getCurrentTab();
			shiftPressEvent.dispatch((currentTab == 0 ? verseView : (currentTab == 1 ? planView : searchView)));
		} catch (Exception e) {
			
		}
	}

	private void showSettingsSelection() {
		AlertDialog.Builder settingsDialogBuilder = new AlertDialog.Builder(getActivity());
		settingsDialogBuilder.setTitle("Settings")        
	           .setCancelable(true);		  		  		      
		
		// Hour and minute are joined without padding, so 6 and 5 read as "6:5".
		CharSequence[] items = {"Update Verse at " + pref.getInt("update_hour", Util.UPDATE_HOUR) + ":" + pref.getInt("update_min", Util.UPDATE_MIN)};
		
		settingsDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        try{										
					dialog.dismiss(); 
				}catch (Exception e){}
		        
		        // With a single item, which is always 0 and only the time option can run.
		        if (which == 0) {
		        	showTimeOption();
		        } else {
		        	showAdOption();
		        }
		    }
		});			
		AlertDialog settingsDialog = settingsDialogBuilder.create();
		settingsDialog.show();
	}

	/**
	 * Shows a 24-hour picker filled with the stored update time (Util defaults). Saving stores
	 * hour and minute, sets "aoff" exactly for 0:00 and reschedules the alarm.
	 */
	private void showTimeOption() {
		final int updateHour = pref.getInt("update_hour", Util.UPDATE_HOUR);
		final int updateMin = pref.getInt("update_min", Util.UPDATE_MIN);
		TimePickerDialog timeDlg = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() 
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				SharedPreferences.Editor edit = pref.edit();							
				edit.putInt("update_hour", hourOfDay);
				edit.putInt("update_min", minute);
				// For example, choosing 0:00 stores aoff true, and 0:01 stores false.
				edit.putBoolean("aoff", hourOfDay == 0 && minute == 0);
				edit.commit();
				Backup.requestBackup(getActivity());
				updateTimer(true);													
			}			
		}, updateHour, updateMin, true);
		timeDlg.setTitle("Select update time");
		timeDlg.show();
	}

	/**
	 * Offers a single "Show Ads" checkbox preset from "showads"; Apply stores the choice.
	 */
	private void showAdOption() {
		AlertDialog.Builder settingsDialogBuilder = new AlertDialog.Builder(getActivity());
		settingsDialogBuilder.setTitle("Settings")        
	           .setCancelable(true);		  		  		      
		
		CharSequence[] items = {"Show Ads"};
		
		boolean[] choice = {pref.getBoolean("showads", true)};
		settingsDialogBuilder.setMultiChoiceItems(items, choice, new DialogInterface.OnMultiChoiceClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// updateAdsTemp is written only when the box is toggled, and Apply stores
						// its current value into both the preference and showAds.
						if (which == 0) {
							updateAdsTemp = isChecked;
						}
					}
			}).setPositiveButton("Apply", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("showads", updateAdsTemp);							
					showAds = updateAdsTemp;
					edit.commit();
					Backup.requestBackup(getActivity());
					dialog.cancel();
				}
			});
		
		AlertDialog settingsDialog = settingsDialogBuilder.create();	
	
		settingsDialog.show();
	}
	private boolean updateAdsTemp;
	
	/**
	 * Schedules a single wake-up alarm one minute from now for DailyBibleUpdateReceiver and
	 * records that time. For example, at current time T it stores and sets T + 60000 ms.
	 */
	private void updateTimer(boolean todayUpdated) {		 
        AlarmManager am = (AlarmManager)this.getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), DailyBibleUpdateReceiver.class);                   
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each call, so
        // AlarmManager.set replaces the earlier alarm and only one stays pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Calendar cal =  Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        pref.getLong("dailybible.nextupdate",0);
        SharedPreferences.Editor edit = pref.edit();
        long nextUpdate = currentTime + 60 * 1000;
                    
        edit.putLong("dailybible.nextupdate", nextUpdate);
        edit.commit();
		Backup.requestBackup(getActivity());
        
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, nextUpdate, pendingIntent);
	}	
			
	/**
	 * Acts only on key-down while the search tab is open and no autocomplete row is highlighted.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		 if (event != null && tabHost != null && tabHost.getCurrentTab() == 3
				 && event.getAction() == KeyEvent.ACTION_DOWN
				 && searchText.getListSelection() == ListView.INVALID_POSITION) {
			 
				// Enter, D-pad center and the search key run a search and consume the event.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
					doSearch();
					return true;
				} else {
					// Any other key moves focus to the search box and, if the key maps to a
					// character, replaces the box text with it. For example, pressing J while the
					// page has focus leaves "J" with the cursor after it.
					if (!searchText.hasFocus()) {
						searchText.requestFocus();
						try {
							char unicodeChar = (char)event.getUnicodeChar();
				    		// getUnicodeChar returns 0 for keys without a character, such as
				    		// arrows, so those only move focus.
				    		if (unicodeChar != 0 && Character.isDefined(unicodeChar)) {
				    			searchText.setText("" + Character.valueOf(unicodeChar));
				    			searchText.setSelection(1);
				    		}
			    		} catch (Exception e) {
	
			    		}
			    	}
			    }
			}
		
		// Returning false lets the event continue to the focused view.
		return false;
	}
		
	/**
	 * Logs the tab, then sets the bars: the search tab shows the search bar and makes the toolbox
	 * invisible (keeping its space), the devotions tab removes both, and the verse and plan tabs
	 * show the toolbox.
	 */
	@Override
	public void onTabChanged(String tabId) {
		trackTab();
		// The tab IDs match the specs added in initViews.
		if (tabId.equals("tab4")) {			 
			 mView.findViewById(R.id.searchLayer).setVisibility(View.VISIBLE);
			 mView.findViewById(R.id.toolBox).setVisibility(View.INVISIBLE);
		} else if (tabId.equals("tab3")) {
			 mView.findViewById(R.id.searchLayer).setVisibility(View.GONE);
			 mView.findViewById(R.id.toolBox).setVisibility(View.GONE);					 					  		   
		  		  		   
		} else {
			// INVISIBLE rather than GONE keeps the search bar's space, so the toolbox does not
			// move.
			mView.findViewById(R.id.toolBox).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.searchLayer).setVisibility(View.INVISIBLE);
			if (tabId.equals("tab2")) {
				if (chapterBtn != null) {
					chapterBtn.setVisibility(View.GONE);
				}
				String plan = pref.getString("dailybible.plan.lastupdate", ""); 
				// Each visit to the plan tab refetches the plan for the stored date.
				updatePlan();				
			} else {
				if (chapterBtn != null) {
					chapterBtn.setVisibility(View.VISIBLE);	
				}
				try {
					// On the verse tab with audio playing, a toast about what is playing appears
					// after one second; errors from the remote calls are ignored.
					if (dailyPlayer != null && dailyPlayer.isPlaying()) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									String playDetails = dailyPlayer.getPlayingDetails();
									
									if (playDetails != null && playDetails.length() > 0)
										Toast.makeText(getActivity(), "Playing \n" + playDetails, Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									
								}
								
							}
						}, 1000);
						
					}
				} catch (Exception e) {
					
				}
			}
		}		
	}

	/**
	 * Maps the current tab index to the same names used as analytics sources.
	 */
	private void trackTab() {
		int tab = tabHost.getCurrentTab();
		Analytics.trackEvent((tab == 0) ? "DailyVerse" : (tab == 1 ? "DailyPlan" : (tab == 2 ? "Devotion" : "Search")), null, false);																		
		
	}
	
	/**
	 * Raw ArrayAdapter with two modes. The main list holds header and promo Strings, String[] rows
	 * of name, host and feed URL, and null ad slots. The settings list holds Object[] pairs of a
	 * Podcast or Devotion with type code 2 or 1.
	 */
	private class SimpleAdapter extends ArrayAdapter {
    	
    	boolean settingadapter;
    	
    	public SimpleAdapter(Context context, int textViewResourceId, boolean settings) 
    	{
    		super(context, textViewResourceId);
    		settingadapter = settings;
    	}    	
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		View v;
    		
    		// Main-list rows are laid out by position, so this code must stay in step with the
    		// insertions in updateDevotionList.
    		if (!settingadapter) {
	        	// The same rule as the null insertions, so those slots draw as ad rows and are
	        	// never cast.
	        	if (position > 4 && (position % 6) == 0 && !Util.isPremiumAccount(mContext)) {
	        		v = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ads_row, null);        		
	        		AdManagerAdView adViewListItem = (AdManagerAdView) v.findViewById(R.id.adViewListItem);        		      	                                            
	        		Ads.displayAds(adViewListItem);			
	        	} else {
		    		v = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choice_row, null);
		    		int count = getCount();
		    		try {
			    		TextView titleView = (TextView) v.findViewById(R.id.text);
			    		
			    		// Row 0 and devStart + 1 are the two section headers, centered with a
			    		// customize hint; onItemClick opens the settings dialog for them.
			    		if (position == 0 || position == devStart + 1) {
			    			String s = (String) getItem(position);
			    			titleView.setText(s);
			    			titleView.setTextColor(0xFF37B70A);
			    			titleView.setGravity(Gravity.CENTER);
			    			TextView aboutView = (TextView) v.findViewById(R.id.about);
			    			aboutView.setText("Click to Customize");
			    			aboutView.setTextColor(Color.BLACK);
			    			aboutView.setGravity(Gravity.CENTER);
			    			titleView.setPadding(0, 1, 0, 0);
			    			aboutView.setPadding(0, 1, 0, 0);
			    			v.setPadding(0, 1, 0, 0);
			    		} else if (position == devStart) {
			    			String s = (String) getItem(position);
			    			titleView.setText(s);
			    			titleView.setTextColor(0xFF37B70A);
			    			TextView aboutView = (TextView) v.findViewById(R.id.about);
			    			aboutView.setText(isStore ? "Shop for Bibles, Books, Music, Gifts, ..." : "DailyBible Discussion Forum");
			    			aboutView.setTextColor(Color.BLACK);
			    		} else if (sermonsPresent && position == 1) {
			    			String s = (String) getItem(position);
			    			titleView.setText(s);
			    			titleView.setTextColor(0xFF39405A);
			    			titleView.setGravity(Gravity.LEFT);
			    			TextView aboutView = (TextView) v.findViewById(R.id.about);
			    			aboutView.setText("Collection of Bible Sermons");
			    			aboutView.setGravity(Gravity.LEFT);
			    		} else {
			    			// Ordinary rows show the name and host from the String[]; the URL at
			    			// index 2 is used by onItemClick.
			    			String[] item = (String [])getItem(position);			    		
			    			titleView.setText(item[0]);
			    			TextView aboutView = (TextView) v.findViewById(R.id.about);
			    			aboutView.setText(item[1]);
			    		}
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
	        	}
    		} else {
    			// Settings rows are Object[] pairs; type 2 means Podcast, type 1 means Devotion.
    			final Object[] item = (Object[])getItem(position);
    			v = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dev_sett_row, null);        		
    			
    			// An unknown type leaves the name and host empty and the box unchecked.
    			final int type = (Integer) item[1];
    			String name = "";
    			String host = "";
    			boolean isDefault = false;
    			if (type == 2) {
    				Podcast p = (Podcast) item[0];
    				name = p.podcastName;
    				host = p.hostName;
    				isDefault = p.isDefault;
    			} else if (type == 1) {
    				Devotion d = (Devotion) item[0];
    				name = d.devotionName;
    				host = d.hostName;    
    				isDefault = d.isDefault;
    			}
    			TextView titleView = (TextView) v.findViewById(R.id.devSetText);
    			TextView aboutView = (TextView) v.findViewById(R.id.devSetabout);
    			CheckBox cb = (CheckBox) v.findViewById(R.id.devSetChk);
    			
    			// Reads the row again by position, stores the new isDefault through
    			// DevotionManager and rebuilds the main list. It is attached before setChecked
    			// below, so binding a row that starts checked fires it once and writes back the
    			// same value.
    			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Object[] data = (Object[])getItem(position);
						if (type == 2) {
							Podcast p = (Podcast) data[0];
							p.isDefault = isChecked;
							DevotionManager.get(mContext).updatePodcast(Collections.singletonList(p));
						} else if (type == 1) {
							Devotion d = (Devotion) data[0];
							d.isDefault = isChecked;
							DevotionManager.get(mContext).updateDevotion(Collections.singletonList(d));
						}
						updateDevotionList();
					}
				});
    			
    			// Fills the row texts and sets the box from isDefault.
    			titleView.setText(name);
    			aboutView.setText(host);
    			cb.setChecked(isDefault);
    		}
    		
			return v;
    	}
    }
	
	/**
	 * Runs when a WebView finishes drawing. For the search view it dismisses doSearch's progress
	 * dialog. For both the search and plan views it applies any saved scroll fraction once.
	 */
	@Override
	public void onNewPicture(WebView view, Picture picture) {
		try {
			// The dialog may already be gone; a failed dismiss is ignored.
			if (view == searchView) {
				if (dialog != null) {
					try
					{
						dialog.dismiss();
					} catch (Exception e) {
						
					}
				}
				
				// For example, fraction 0.25 with content height 3200 scrolls to y 800. The
				// fraction is then reset so later redraws do not jump back.
				if (savedScrollPercentage != 0f) {		
					int contentHeight = searchView.getContentHeight();
					int y = (int)(contentHeight * savedScrollPercentage);	
					searchView.scrollTo(0, y);
					savedScrollPercentage = 0f;
				}
			} else if (view == planView) {
				// The same one-time restore as for the search view, sharing the same field, so
				// only the first view to draw uses it.
				if (savedScrollPercentage != 0f) {		
					int contentHeight = planView.getContentHeight(); 
					int y = (int)(contentHeight * savedScrollPercentage);	
					planView.scrollTo(0, y);	
					savedScrollPercentage = 0f;
				}
			}
	
		} catch (Throwable t) {
			
		}
	}

	/**
	 * Only the voice-search button uses this listener. It starts free-form speech recognition, and
	 * onActivityResult reads the matches.
	 */
	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search from Bible");
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);					    
		} catch (Exception e) {
			
		}
	}
	

		
	private QuickAction mSuppQuickAction;
	private ActionItem donateAction;
	/**
	 * Written by play threads, the player callbacks on binder threads and the UI thread; every
	 * play and stop path reads it.
	 */
	private boolean isPlaying = false;
	private AutoCompleteTextView searchText;
	private ImageButton chapterBtn;
	private Button playBtn;
	private ActionItem forumAction;
	private Button promBtn;
	private String adID;
	/**
	 * Set by loadSearchResult from the audio link in a result page and cleared at the start of
	 * each search.
	 */
	private String searchPlayURL;
	private ProgressBar pbar;
	private SeekBar seekbar;
	
	/**
	 * Sends a click to the matching action by position: a header opens its settings, the promo row
	 * opens the store or the forum, the sermons row opens its activity, and other rows open the
	 * podcast player.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int selection, long id)
	{
		final int size = devAdapter.getCount();
		// Row 0 opens the podcast settings; devStart + 1 opens the devotion settings.
		if (selection == 0 || selection == devStart + 1) {
			showDevotionalSettings(selection == 0);
			
		} else if (selection == devStart) {		
			// isStore was set when the list was built with no podcasts.
			if (isStore) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devotionhub.example/biblestore/index.htm"));
		        startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://devotionhub.example/forum/index.php?action=devotion"));
		        startActivity(intent);
			}
		} else if (sermonsPresent && selection == 1) {
			Intent sermonIntent = new Intent(getActivity(), SermonWebActivity.class);
			startActivity(sermonIntent);
		} else if ((sermonsPresent && selection > 1) || (!sermonsPresent && selection > 0)) {
			// Positions past the adapter's end are ignored.
			try{
				// Errors from rows that are not String[] are only printed.
				if (selection < size) {
					final String[] item = (String[]) devAdapter.getItem(selection);
					if (item[1] != "") {				    		
			    		Intent intent = new Intent(getActivity(), DailyBiblePodcastActivity.class);				
						intent.putExtra("url", item[2]);
						intent.putExtra("source", item[0] + " - " + item[1]);		
						// Rows before devStart belong to the podcast section.
						intent.putExtra("podcast", (selection < devStart));
						intent.putExtra("paid", paid);
						startActivityForResult(intent, 1);
			    	}	
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Gets the audio URLs from the page on screen and sets the label passed to the player. Tab 0
	 * reads the verse, every other tab reads the plan, and in both cases the history HTML is used
	 * while dateMode is set.
	 */
	private String[] getCurrentAudioURL() {
		String[] url = null;
		int current = tabHost.getCurrentTab();
		if (current == 0) {
			// Uses the same built-in verse as initViews when nothing is cached.
			url = dateMode ? DailyBibleFetcher.getAudioUrl(historyVerse) : DailyBibleFetcher.getAudioUrl(pref.getString("dailybible.verse", "<html><head><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }  .audio{visibility:hidden;} </STYLE></head><body> <div class=\"esv\"><h2>John 3:16 <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/43003016\">Listen</a>)</small></h2> <div class=\"esv-text\"><h3 id=\"p43003016.01-1\">For God So Loved the World</h3> <p id=\"p43003016.07-1\"><span class=\"verse-num woc\" id=\"v43003016-1\">16&nbsp;</span><span class=\"woc\">&#8220;For God so loved the world, that he gave his only Son, that whoever believes in him should not perish but have eternal life.</span></p> </div> </div>  </body></html>"));
			currentPlayDetails = "Daily Verse";
		} else {
			// Uses the same built-in plan page as initViews when none is cached.
			url = dateMode ? DailyBibleFetcher.getAudioUrl(historyPlan) : DailyBibleFetcher.getAudioUrl(pref.getString("dailybible.plan", "<!DOCTYPE html><html><head><meta charset='utf-8'/><title>Daily Plan</title><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }  .audio{visibility:hidden;} </STYLE></head><body> <div class=\"esv\"><h2>Genesis 1 <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/01001001-01001031\">Listen</a>)</small></h2> <div class=\"esv-text\"><h3 id=\"p01001001.01-1\">The Creation of the World</h3> <p class=\"chapter-first\" id=\"p01001001.06-1\"><span class=\"chapter-num\" id=\"v01001001-1\">1:1&nbsp;</span>In the beginning, God created the heavens and the earth. <span class=\"verse-num\" id=\"v01001002-1\">2&nbsp;</span>The earth was without form and void, and darkness was over the face of the deep. And the Spirit of God was hovering over the face of the waters.</p>  <p id=\"p01001003.01-1\"><span class=\"verse-num\" id=\"v01001003-1\">3&nbsp;</span>And God said, &#8220;Let there be light,&#8221; and there was light. <span class=\"verse-num\" id=\"v01001004-1\">4&nbsp;</span>And God saw that the light was good. And God separated the light from the darkness. <span class=\"verse-num\" id=\"v01001005-1\">5&nbsp;</span>God called the light Day, and the darkness he called Night. And there was evening and there was morning, the first day.</p>  <p id=\"p01001006.01-1\"><span class=\"verse-num\" id=\"v01001006-1\">6&nbsp;</span>And God said, &#8220;Let there be an expanse in the midst of the waters, and let it separate the waters from the waters.&#8221; <span class=\"verse-num\" id=\"v01001007-1\">7&nbsp;</span>And God made the expanse and separated the waters that were under the expanse from the waters that were above the expanse. And it was so. <span class=\"verse-num\" id=\"v01001008-1\">8&nbsp;</span>And God called the expanse Heaven. And there was evening and there was morning, the second day.</p>  <p id=\"p01001009.01-1\"><span class=\"verse-num\" id=\"v01001009-1\">9&nbsp;</span>And God said, &#8220;Let the waters under the heavens be gathered together into one place, and let the dry land appear.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001010-1\">10&nbsp;</span>God called the dry land Earth, and the waters that were gathered together he called Seas. And God saw that it was good.</p>  <p id=\"p01001011.01-1\"><span class=\"verse-num\" id=\"v01001011-1\">11&nbsp;</span>And God said, &#8220;Let the earth sprout vegetation, plants yielding seed, and fruit trees bearing fruit in which is their seed, each according to its kind, on the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001012-1\">12&nbsp;</span>The earth brought forth vegetation, plants yielding seed according to their own kinds, and trees bearing fruit in which is their seed, each according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001013-1\">13&nbsp;</span>And there was evening and there was morning, the third day.</p>  <p id=\"p01001014.01-1\"><span class=\"verse-num\" id=\"v01001014-1\">14&nbsp;</span>And God said, &#8220;Let there be lights in the expanse of the heavens to separate the day from the night. And let them be for signs and for seasons, and for days and years, <span class=\"verse-num\" id=\"v01001015-1\">15&nbsp;</span>and let them be lights in the expanse of the heavens to give light upon the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001016-1\">16&nbsp;</span>And God made the two great lights&#8212;the greater light to rule the day and the lesser light to rule the night&#8212;and the stars. <span class=\"verse-num\" id=\"v01001017-1\">17&nbsp;</span>And God set them in the expanse of the heavens to give light on the earth, <span class=\"verse-num\" id=\"v01001018-1\">18&nbsp;</span>to rule over the day and over the night, and to separate the light from the darkness. And God saw that it was good. <span class=\"verse-num\" id=\"v01001019-1\">19&nbsp;</span>And there was evening and there was morning, the fourth day.</p>  <p id=\"p01001020.01-1\"><span class=\"verse-num\" id=\"v01001020-1\">20&nbsp;</span>And God said, &#8220;Let the waters swarm with swarms of living creatures, and let birds fly above the earth across the expanse of the heavens.&#8221; <span class=\"verse-num\" id=\"v01001021-1\">21&nbsp;</span>So God created the great sea creatures and every living creature that moves, with which the waters swarm, according to their kinds, and every winged bird according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001022-1\">22&nbsp;</span>And God blessed them, saying, &#8220;Be fruitful and multiply and fill the waters in the seas, and let birds multiply on the earth.&#8221; <span class=\"verse-num\" id=\"v01001023-1\">23&nbsp;</span>And there was evening and there was morning, the fifth day.</p>  <p id=\"p01001024.01-1\"><span class=\"verse-num\" id=\"v01001024-1\">24&nbsp;</span>And God said, &#8220;Let the earth bring forth living creatures according to their kinds&#8212;livestock and creeping things and beasts of the earth according to their kinds.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001025-1\">25&nbsp;</span>And God made the beasts of the earth according to their kinds and the livestock according to their kinds, and everything that creeps on the ground according to its kind. And God saw that it was good.</p>  <p id=\"p01001026.01-1\"><span class=\"verse-num\" id=\"v01001026-1\">26&nbsp;</span>Then God said, &#8220;Let us make man in our image, after our likeness. And let them have dominion over the fish of the sea and over the birds of the heavens and over the livestock and over all the earth and over every creeping thing that creeps on the earth.&#8221;</p>  <div class=\"block-indent\"> <p class=\"line-group\" id=\"p01001027.01-1\"><span class=\"verse-num\" id=\"v01001027-1\">27&nbsp;</span>So God created man in his own image,<br /> <span class=\"indent\"></span>in the image of God he created him;<br /> <span class=\"indent\"></span>male and female he created them.</p> </div>  <p id=\"p01001028.01-1\"><span class=\"verse-num\" id=\"v01001028-1\">28&nbsp;</span>And God blessed them. And God said to them, &#8220;Be fruitful and multiply and fill the earth and subdue it and have dominion over the fish of the sea and over the birds of the heavens and over every living thing that moves on the earth.&#8221; <span class=\"verse-num\" id=\"v01001029-1\">29&nbsp;</span>And God said, &#8220;Behold, I have given you every plant yielding seed that is on the face of all the earth, and every tree with seed in its fruit. You shall have them for food. <span class=\"verse-num\" id=\"v01001030-1\">30&nbsp;</span>And to every beast of the earth and to every bird of the heavens and to everything that creeps on the earth, everything that has the breath of life, I have given every green plant for food.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001031-1\">31&nbsp;</span>And God saw everything that he had made, and behold, it was very good. And there was evening and there was morning, the sixth day.</p> </div> </div> </body></html>"));
			currentPlayDetails = "Daily Plan";
		}
		return url;
	}



	/**
	 * Shows every podcast or every devotion with a checkbox. Tapping a row toggles its box, whose
	 * listener in SimpleAdapter persists the change. The Done button dismisses the dialog.
	 */
	private void showDevotionalSettings(boolean podcast) {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
		aBuilder.setTitle(podcast ? "Select Devotional Podcasts" : "Select Devotionals");
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dev_settings, null);
		aBuilder.setView(v); 
		
		// The true flag selects the checkbox rows, backed by Object[] pairs.
		SimpleAdapter devAdapterSettings = new SimpleAdapter(getActivity(), R.layout.dr_news_main, true);
		ListView list = (ListView) v.findViewById(R.id.devViewSet);
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(devAdapterSettings);
		// Toggling through setChecked fires the row's change listener, so a tap on the row and a
		// tap on the box save the same way.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int selection, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.devSetChk);				
				if (cb.isChecked())
					cb.setChecked(false);
				else
					cb.setChecked(true);
			}
		});
		
		// Type codes 2 and 1 added below tell getView which model class to cast to.
		if (podcast) {
			LiveData<List<Podcast>> podcasts = DevotionManager.get(mContext).getPodcasts(true);
			podcasts.observe(this, new Observer<List<Podcast>>() {
				@Override
				public void onChanged(List<Podcast> list) {
					// The observer removes itself on its first update, so later updates of the
					// same LiveData do not append the list again.
					podcasts.removeObserver(this);
					for (Podcast p : list)
						devAdapterSettings.add(new Object[] {p, 2});
				}
			});
						
		} else {			
			LiveData<List<Devotion>> devotions = DevotionManager.get(mContext).getDevotions(true);
			devotions.observe(this, new Observer<List<Devotion>>() {
				@Override
				public void onChanged(List<Devotion> list) {
					devotions.removeObserver(this);
					for (Devotion d : list)
						devAdapterSettings.add(new Object[] {d, 1});
				}
			});
			
		}
		
		// Kept in a field so that the Done button can dismiss it.
		settingsDialog = aBuilder.show();
		Button btn = (Button) v.findViewById(R.id.devViewBtn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsDialog.dismiss();
			}
		});		
	}
	
	/**
	 * Asks for a feed URL, parses it with XMLUtil, and on success stores its name, details and
	 * link under the next index. It then rebuilds the devotion list on the handler.
	 */
	private void showNewPodcastDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Add Podcast");
		alert.setMessage("Enter podcast URL");

		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity());
		input.setHint("podcast feed url");
		alert.setView(input);

		alert.setPositiveButton("Add", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			try{
				dialog.dismiss(); 
			}catch (Exception e){}
	
			String value = input.getText().toString(); 
			if (value != null && value.length() > 0) {
				if (!value.startsWith("http") && !value.startsWith("https")) {
					value = "http://" + value;
				}
				
				// Storage happens only when the parser found a podcast name.
				new XMLUtil(new XMLUtil.XMLUtilListener() {
					
					@Override
					public void onParseOver(XMLUtil util) {
						System.out.println("parse over" + util.podName);
						if (util.podName != null) {							
							// Keys use the running total as index. For example, with total 2 the
							// new entry is stored under suffix _2 and the total becomes 3.
							int total = pref.getInt("CUS_POD_TOTAL", 0);
							SharedPreferences.Editor edit = pref.edit();
							edit.putString("CUS_POD_NAME_" + total, util.podName);
							edit.putString("CUS_POD_DETAIL_" + total, util.getDetails());
							edit.putString("CUS_POD_LINK_" + total, util.podUrl);
							total++;
							edit.putInt("CUS_POD_TOTAL",total);
							edit.commit();
							Backup.requestBackup(getActivity());
														
							// The rebuild is posted because the callback may arrive off the
							// handler's thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									devAdapter.clear();
									updateDevotionList();
									devAdapter.notifyDataSetChanged();
								}
							});
							
						}
					}
				}).parseForDetails(value);
				
			}
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int whichButton) {
			try{
				dialog.dismiss(); 
			}catch (Exception e){}
		  }
		});
		
		alert.show();
		
	}
	
	/**
	 * Reads the activity's intent on every start. A search query, or viewed data that is neither
	 * the app's scheme nor its host, becomes a search on the search tab.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The same intent is read again on each start, so returning to the screen repeats its
		// search.
		Intent intent = getActivity().getIntent();
		if(intent != null){
			String word = null;
			// Search intents carry the text in the SearchManager.QUERY extra.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				word = intent.getStringExtra(SearchManager.QUERY);
			} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();
				boolean intentHandled = false;
				if (uri != null) {
					String schema = uri.getScheme();
					String host = uri.getHost();
					// Links with the app's scheme or its own host are left alone here.
					if (schema.equalsIgnoreCase("dailybible")) {
						intentHandled = true;
					} else if (host.equalsIgnoreCase("devotionhub.example")) {
						intentHandled = true;
					}
				}
				// Any other view intent uses its data string as the search text.
				if (!intentHandled) {
					word = intent.getDataString();
				}
			}
			// Switching to tab 3 first shows the search bar before the search runs.
			if(word != null){
				tabHost.setCurrentTab(3);
				searchText.setText(word);
				doSearch();
			}
		}
	}
	
	/**
	 * Handles sharing through the feed-dialog links and follows the fragment lifecycle.
	 */
	private bellanix.dailybible.share.ShareHandler shareHandler;
	@Override  
    public void onResume() {
		// The handler is created on the first resume and reused until onDestroy closes it and
		// resets the factory.
		if (dHandler == null) {
			dHandler = DHandlerFactory.getInstance();
			dHandler.init(getActivity());
		}
		shareHandler.onResume();
		super.onResume();
		
		
		trackTab();
	    resumeAds();
	}

	/**
	 * The share handler and the ads are paused before the base class.
	 */
	@Override  
    public void onPause() { 
		shareHandler.onPause();
		pauseAds();
		super.onPause();
	}
		
	private Animation drawerOpenAnimation;
	
	
	/**
	 * Releases everything in turn: share handler, ads, the support handler, queued messages, the
	 * request queue, the database, the WebView caches and the player binding. Each WebView step
	 * has its own try, so one failure does not skip the rest.
	 */
	@Override
    public void onDestroy() {		
		shareHandler.onDestroy();
		destroyAds();
		super.onDestroy();
		
		// Closing the handler and resetting the factory lets the next onResume build a fresh one.
		if(this.dHandler != null){
			try{
				dHandler.close();
				DHandlerFactory.reset();
			} catch (Exception e) {}
			dHandler = null;
		}
		
		// Removes queued render messages; refresh always uses what 0.
		mRedrawHandler.removeMessages(0);
		
		audioHandler.removeMessages(0);		
		
		// Stops in-flight feed requests and drops the queue, so a later getDevotions builds a new
		// one.
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		
		try {				
			if (db != null)						
				db.close();
			
			verseView.clearHistory();
		} catch (Exception e) {}
		try {
			verseView.clearCache(true);
		} catch (Exception e){}
		try {
			planView.clearHistory();
		} catch (Exception e){}
		try {
			planView.clearCache(true);
		} catch (Exception e){}
		try {
			searchView.clearHistory();
		} catch (Exception e){}
		try {
			searchView.clearCache(true);
		} catch (Exception e){}
		// The listener is removed before unbinding so that callbacks stop reaching this fragment.
		try{
			if(dailyPlayer!=null){							
				dailyPlayer.setMode(2);
				dailyPlayer.removeListener(playerListener);
				dailyPlayer = null;
			}
			getActivity().unbindService(mConnection);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		Dispatcher.destroy();
		
		// Set last, so both handlers stop queueing new messages.
		active = false;		
   }
	
	/**
	 * Code 778 goes to the billing helper from DHandlerFactory. Every other code checks for voice
	 * results and then syncs the play button and seek bar with the player, whose state may have
	 * changed in the activity just closed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 778) {
			DHandlerFactory.getInstance().getIabHelper().handleActivityResult(requestCode, resultCode, data);
		} else {					    
		    // Voice results need RESULT_OK and a non-empty match list.
		    if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {    
		        final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		        if (matches != null && matches.size() > 0) {
		        	String searchTextString = matches.get(0);
		        	// A single match is searched at once; several matches are offered in a "Do you
		        	// mean?" list.
		        	if (matches.size() == 1) {
			        	searchText.setText(searchTextString);
						doSearch();
			        } else {
			        	AlertDialog.Builder voiceOptions = new AlertDialog.Builder(getActivity());						    					    	
	    				voiceOptions.setCancelable(true)
								.setTitle("Do you mean?");		    	
							
	    				voiceOptions.setItems(matches.toArray(new String[0]) , new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						        	if (which >= 0 && which < matches.size())
						    		{		  
						    			String searchTextString = matches.get(which);
						    			
						    			searchText.setText(searchTextString);
						    			
						    			doSearch();
						    		}
						        }
						    });	    					    
	    					AlertDialog settingsDialog = voiceOptions.create();
	    					settingsDialog.show();
			        }
	    			
	    		} 
		    }
		    // Returning from the podcast activity may have started or stopped audio, so the
		    // controls are refreshed from the player.
		    try {
		    	if (dailyPlayer != null && dailyPlayer.isPlaying()) {
					isPlaying = true;
					playBtn.setText(R.string.stop);
					seekbar.setIndeterminate(false);
					seekbar.setMax(dailyPlayer.getDuration());
					seekbar.setProgress(dailyPlayer.getProgress());
					seekbar.setVisibility(View.VISIBLE);					
				} else {
					isPlaying = false;
					playBtn.setText(R.string.play);
					seekbar.setVisibility(View.GONE);
				}
		    } catch (Exception e) {
		    	
		    }
		  }
		
	}
	
	/**
	 * Builds a query URL for the selected version, shows a progress dialog and fetches the page on
	 * a worker thread. If the fetch returns null, the URL is loaded directly in the search view.
	 * The keyboard is hidden even for empty input.
	 */
	private void doSearch() {
		String searchTextStr = searchText.getText().toString();
		if (searchTextStr != null && searchTextStr.length() > 0) {
								
			// Clears the previous result's audio link so that search play cannot replay it.
			searchPlayURL = null;
			searchPlayBtn.setVisibility(View.GONE);						
			String link = "http://www.esvapi.org/v2/rest/query?key=IP&include-footnotes=false&include-short-copyright=false&include-audio-link=true&audio-format=mp3&audio-version=hw&q=";
			// Index 6 uses the first endpoint, which includes audio links. Other versions use the
			// keyword endpoint with the code from versionMapping.
			if(selectedVersion != 6){
				link ="http://mobile.biblegateway.com/keyword/?searchtype=any&version1=";
				link = link + versionMapping[selectedVersion] + "&search=";
			}
			
			// The dialog is created once and reused. onNewPicture dismisses it when the search
			// view redraws.
			if (dialog == null) {
				dialog = ProgressDialog.show(getActivity(), "", getString(R.string.load), true);					
			} else
				dialog.show();
			
			// Form-encodes the text, so "John 3:16" becomes "John+3%3A16".
			final String url = link + URLEncoder.encode(searchTextStr);
			searchTitle = searchTextStr;
			Thread t = new Thread() {			
				@Override
				public void run()  {					
					DailyPageFetcher pFetcher = new DailyPageFetcher();
					searchResult = pFetcher.fetchPage(url);
									
					handler.post(new Runnable() {					
						@Override
						public void run() {							
							// When the fetch worked, the HTML is cleaned and loaded; otherwise the
							// view fetches the URL itself.
							if (searchResult != null)
								loadSearchResult();
							else
								searchView.loadUrl(url);
						}
					});
				}
			};
			
			t.start();				
				
		}
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); 
		
	}
	
	/**
	 * Pulls the first audio link out of the result, shows the search play button, and removes that
	 * audio block from the HTML before loading it with the version's base URL.
	 */
	private void loadSearchResult() {
		if (searchResult != null) {
			try {							
				// Only the first audio block is handled; any later ones stay in the page.
				int startAudio = searchResult.indexOf("<small class=\"audio\">");
				if (startAudio != -1) {               				
					int startAudioUrl = searchResult.indexOf("href=\"", startAudio);
					if (startAudioUrl != -1) {
						int endAudioUrl = searchResult.indexOf("\"", startAudioUrl + 7);
						if (endAudioUrl != -1) {                            				
							// The offset 6 skips the six characters of href=" so the URL starts
							// right after the quote. For example, href="U" gives U.
							searchPlayURL = searchResult.substring(startAudioUrl + 6, endAudioUrl);
							searchPlayBtn.setVisibility(View.VISIBLE);
						}
					}
					int endAudio = searchResult.indexOf("</small>", startAudio);
					if (endAudio != -1) {
						// The offset 8 skips the closing small tag. For example, "a<small
						// class=\"audio\">(x)</small>b" becomes "ab".
						searchResult = searchResult.substring(0, startAudio) + searchResult.substring(endAudio + 8);
					}
				}
			} catch (Exception e) {
				
			}                                

			// The base URL lets relative links in the result resolve against the site that served
			// them.
			String searchBaseHost = "http://www.esvapi.org/";
			if(selectedVersion != 6){
				searchBaseHost = "http://mobile.biblegateway.com/keyword";
			}
			searchView.loadDataWithBaseURL(searchBaseHost, searchResult, "text/html", "utf-8", null);
		}
	}
	
	/**
	 * Renders on its looper according to mode. Steps 0 to 2 run the startup sequence, and the
	 * named modes render history, version-switch, today and plan results. The named modes do not
	 * reset mode, so a later refresh without a new mode repeats the same branch.
	 */
	class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	// Stores and shows a fresh verse only when it differs from the one on screen. It then
        	// moves to step 2 and reschedules, and step 2 moves on to 3, where no branch matches.
        	if (mode == 0) {
        		if (freshTodaysVerse != null  && !freshTodaysVerse.equals(todaysVerseShown)) {
	        		 	        			
        			SharedPreferences.Editor edit = pref.edit();
        			edit.putString("dailybible.verse", freshTodaysVerse);
        			edit.putString("dailybible.today", "");
        			edit.commit();
					        				        			
					verseDisplayed = freshTodaysVerse;
					verseView.loadDataWithBaseURL("http://www.esvapi.org", getUpdatedVerse(freshTodaysVerse), "text/html", "utf-8", null);
				}
				// After step 2, mode stays at 3 until a caller sets another value.
				mode = 2;  				
				refresh(25);
			}
			else if (mode == 1) {
				// Plan counterpart of step 0: it resets the plan count, stores and loads a changed
				// plan, then moves on.
				if (freshTodaysPlan != null  && !freshTodaysPlan.equals(todaysPlanShown)) {
	        			        			
					SharedPreferences.Editor edit = pref.edit();										
					edit.putString("dailybible.plan", freshTodaysPlan);
					edit.putInt("dailybible.plancount", 0);
					edit.commit();
					Backup.requestBackup(getActivity());
					
					planView.loadDataWithBaseURL("http://www.esvapi.org", freshTodaysPlan, "text/html", "utf-8", null);
				}
				mode ++;
				refresh(25);
			} else if (mode == 2) {
				mode ++;
			} else if (mode == DATE_MODE) {
				// The version is read before the thread starts; the fetch runs off the handler and
				// posts its result back.
				final int currentVersion = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0);
				new Thread() {
					@Override
					public void run() {
						// The picker's months are 0-based, so one is added; the stored verse
						// version is used.
						historyVerse = DailyBibleFetcher.getTodaysVerse(chosenYear, chosenMonth+1, chosenDay, currentVersion, db);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (historyVerse != null) {
									verseDisplayed = historyVerse;
									verseView.loadDataWithBaseURL("http://devotionhub.example", getUpdatedVerse(historyVerse), "text/html", "utf-8", null);
								}
							}
						});
					}
				}.start();
			}  else if (mode == REFRESH_VERSE_MODE) {
				// Draws the verse fetched by updateVerse; a null verse leaves the view unchanged.
				if (currentVersionVerse != null) {
					verseDisplayed = currentVersionVerse;
					verseView.loadDataWithBaseURL("http://www.esvapi.org", getUpdatedVerse(currentVersionVerse), "text/html", "utf-8", null);
				}
			}				
			else if (mode == TODAY_MODE) {
				// Returns to today's cached verse, with "Updating..." shown when nothing is
				// cached.
				dateMode = false;
				String todaysVerse = pref.getString("dailybible.verse", "Updating...");
				verseDisplayed = todaysVerse;
				verseView.loadDataWithBaseURL("http://devotionhub.example", getUpdatedVerse(todaysVerse), "text/html", "utf-8", null);
			} else if (mode == PLAN_UPDATE) {
				if (freshTodaysPlan != null) {
					planView.loadDataWithBaseURL("http://devotionhub.example", freshTodaysPlan, "text/html", "utf-8", null);
					Toast.makeText(getActivity(), planToast, Toast.LENGTH_LONG).show();
				}
			} else if (mode == PLAN_DATE_MODE) {
				// Pads to two digits. For example, month index 2 and day 7 become "03" and "07".
				String monthStr = String.valueOf(chosenMonth+1);
				String dayStr = String.valueOf(chosenDay);
				if (monthStr.length() == 1)
					monthStr = "0" + monthStr;
				
				if (dayStr.length() == 1)
					dayStr = "0" + dayStr;
				
				
				planHistorySeed = chosenYear + "-" + monthStr + "-" + dayStr;
				
				// Only the date fields change, so the stored time keeps the current time of day.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, chosenYear);
				c.set(Calendar.MONTH, chosenMonth);
				c.set(Calendar.DAY_OF_MONTH, chosenDay);
				
				SharedPreferences.Editor edit = pref.edit();
				edit.putLong("plandate", c.getTimeInMillis());
				edit.commit();
				Backup.requestBackup(getActivity());
				
				// The plan type is read on the handler; the fetch runs on a new thread and posts
				// its result back.
				final String planType = DBConstants.plans[pref.getInt("plantype", 2)];
				new Thread() {
					@Override
					public void run() {
						historyPlan = DailyBibleFetcher.getTodaysPlan(planType, planHistorySeed);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (historyPlan != null) {
									planView.loadDataWithBaseURL("http://devotionhub.example", historyPlan, "text/html", "utf-8", null);
								}
							}
						});
					}
				}.start();
			} else if (mode == PLAN_TODAY_MODE) {
				// Returns the plan view to today's cached plan, falling back to the built-in page.
				dateMode = false;
				String todaysPlan = pref.getString("dailybible.plan", "<!DOCTYPE html><html><head><meta charset='utf-8'/><title>Daily Plan</title><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }  .audio{visibility:hidden;} </STYLE></head><body> <div class=\"esv\"><h2>Genesis 1 <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/01001001-01001031\">Listen</a>)</small></h2> <div class=\"esv-text\"><h3 id=\"p01001001.01-1\">The Creation of the World</h3> <p class=\"chapter-first\" id=\"p01001001.06-1\"><span class=\"chapter-num\" id=\"v01001001-1\">1:1&nbsp;</span>In the beginning, God created the heavens and the earth. <span class=\"verse-num\" id=\"v01001002-1\">2&nbsp;</span>The earth was without form and void, and darkness was over the face of the deep. And the Spirit of God was hovering over the face of the waters.</p>  <p id=\"p01001003.01-1\"><span class=\"verse-num\" id=\"v01001003-1\">3&nbsp;</span>And God said, &#8220;Let there be light,&#8221; and there was light. <span class=\"verse-num\" id=\"v01001004-1\">4&nbsp;</span>And God saw that the light was good. And God separated the light from the darkness. <span class=\"verse-num\" id=\"v01001005-1\">5&nbsp;</span>God called the light Day, and the darkness he called Night. And there was evening and there was morning, the first day.</p>  <p id=\"p01001006.01-1\"><span class=\"verse-num\" id=\"v01001006-1\">6&nbsp;</span>And God said, &#8220;Let there be an expanse in the midst of the waters, and let it separate the waters from the waters.&#8221; <span class=\"verse-num\" id=\"v01001007-1\">7&nbsp;</span>And God made the expanse and separated the waters that were under the expanse from the waters that were above the expanse. And it was so. <span class=\"verse-num\" id=\"v01001008-1\">8&nbsp;</span>And God called the expanse Heaven. And there was evening and there was morning, the second day.</p>  <p id=\"p01001009.01-1\"><span class=\"verse-num\" id=\"v01001009-1\">9&nbsp;</span>And God said, &#8220;Let the waters under the heavens be gathered together into one place, and let the dry land appear.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001010-1\">10&nbsp;</span>God called the dry land Earth, and the waters that were gathered together he called Seas. And God saw that it was good.</p>  <p id=\"p01001011.01-1\"><span class=\"verse-num\" id=\"v01001011-1\">11&nbsp;</span>And God said, &#8220;Let the earth sprout vegetation, plants yielding seed, and fruit trees bearing fruit in which is their seed, each according to its kind, on the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001012-1\">12&nbsp;</span>The earth brought forth vegetation, plants yielding seed according to their own kinds, and trees bearing fruit in which is their seed, each according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001013-1\">13&nbsp;</span>And there was evening and there was morning, the third day.</p>  <p id=\"p01001014.01-1\"><span class=\"verse-num\" id=\"v01001014-1\">14&nbsp;</span>And God said, &#8220;Let there be lights in the expanse of the heavens to separate the day from the night. And let them be for signs and for seasons, and for days and years, <span class=\"verse-num\" id=\"v01001015-1\">15&nbsp;</span>and let them be lights in the expanse of the heavens to give light upon the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001016-1\">16&nbsp;</span>And God made the two great lights&#8212;the greater light to rule the day and the lesser light to rule the night&#8212;and the stars. <span class=\"verse-num\" id=\"v01001017-1\">17&nbsp;</span>And God set them in the expanse of the heavens to give light on the earth, <span class=\"verse-num\" id=\"v01001018-1\">18&nbsp;</span>to rule over the day and over the night, and to separate the light from the darkness. And God saw that it was good. <span class=\"verse-num\" id=\"v01001019-1\">19&nbsp;</span>And there was evening and there was morning, the fourth day.</p>  <p id=\"p01001020.01-1\"><span class=\"verse-num\" id=\"v01001020-1\">20&nbsp;</span>And God said, &#8220;Let the waters swarm with swarms of living creatures, and let birds fly above the earth across the expanse of the heavens.&#8221; <span class=\"verse-num\" id=\"v01001021-1\">21&nbsp;</span>So God created the great sea creatures and every living creature that moves, with which the waters swarm, according to their kinds, and every winged bird according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001022-1\">22&nbsp;</span>And God blessed them, saying, &#8220;Be fruitful and multiply and fill the waters in the seas, and let birds multiply on the earth.&#8221; <span class=\"verse-num\" id=\"v01001023-1\">23&nbsp;</span>And there was evening and there was morning, the fifth day.</p>  <p id=\"p01001024.01-1\"><span class=\"verse-num\" id=\"v01001024-1\">24&nbsp;</span>And God said, &#8220;Let the earth bring forth living creatures according to their kinds&#8212;livestock and creeping things and beasts of the earth according to their kinds.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001025-1\">25&nbsp;</span>And God made the beasts of the earth according to their kinds and the livestock according to their kinds, and everything that creeps on the ground according to its kind. And God saw that it was good.</p>  <p id=\"p01001026.01-1\"><span class=\"verse-num\" id=\"v01001026-1\">26&nbsp;</span>Then God said, &#8220;Let us make man in our image, after our likeness. And let them have dominion over the fish of the sea and over the birds of the heavens and over the livestock and over all the earth and over every creeping thing that creeps on the earth.&#8221;</p>  <div class=\"block-indent\"> <p class=\"line-group\" id=\"p01001027.01-1\"><span class=\"verse-num\" id=\"v01001027-1\">27&nbsp;</span>So God created man in his own image,<br /> <span class=\"indent\"></span>in the image of God he created him;<br /> <span class=\"indent\"></span>male and female he created them.</p> </div>  <p id=\"p01001028.01-1\"><span class=\"verse-num\" id=\"v01001028-1\">28&nbsp;</span>And God blessed them. And God said to them, &#8220;Be fruitful and multiply and fill the earth and subdue it and have dominion over the fish of the sea and over the birds of the heavens and over every living thing that moves on the earth.&#8221; <span class=\"verse-num\" id=\"v01001029-1\">29&nbsp;</span>And God said, &#8220;Behold, I have given you every plant yielding seed that is on the face of all the earth, and every tree with seed in its fruit. You shall have them for food. <span class=\"verse-num\" id=\"v01001030-1\">30&nbsp;</span>And to every beast of the earth and to every bird of the heavens and to everything that creeps on the earth, everything that has the breath of life, I have given every green plant for food.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001031-1\">31&nbsp;</span>And God saw everything that he had made, and behold, it was very good. And there was evening and there was morning, the sixth day.</p> </div> </div> </body></html>");
				planView.loadDataWithBaseURL("http://esvapi.org", todaysPlan, "text/html", "utf-8", null);							
			}					
        }
        
        /**
         * Removing pending what-0 messages first leaves at most one render queued, and the delay
         * is in milliseconds.
         */
        public void refresh(long delayMillis) {
            removeMessages(0);
            if (active)
            	sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
	
	/**
	 * Resets the play button and seek bar on its looper after the player reports finishing from a
	 * binder thread.
	 */
	private AudioHandler audioHandler = new AudioHandler();
	class AudioHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	playBtn.setText(R.string.play);
			seekbar.setVisibility(View.GONE);					
        }
        
        /**
         * The same single-pending-message rule as RefreshHandler.refresh.
         */
        public void refresh(long delayMillis) {
            removeMessages(0);
            if (active)
            	sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
	
	/**
	 * Receives player events from the service. These arrive on binder threads, so view changes are
	 * posted to handler, or to audioHandler for finishing.
	 */
	private DailyPlayerListener playerListener = new DailyPlayerListener.Stub(){

		@Override
		public void onError() throws RemoteException {
			handler.post(new Runnable() {
				@Override
				public void run() {
					playBtn.setText(R.string.play);
					pbar.setVisibility(View.GONE);
					seekbar.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "Unable to play.\nPlease try later" , Toast.LENGTH_LONG).show();
				}
			});
		}

		// The flags are set right away on the binder thread, and the UI reset is delayed by 20 ms
		// through audioHandler.
		@Override
		public void onFinish() throws RemoteException {
			readyForPlay = true;
			isPlaying = false;
			audioHandler.refresh(20);
		}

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

		// Play has begun: the spinner hides and the seek bar is sized to the duration.
		@Override
		public void onStart(final int duration) throws RemoteException {
			readyForPlay = true;
			isPlaying = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					pbar.setVisibility(View.GONE);
					seekbar.setVisibility(View.VISIBLE);
					seekbar.setMax(duration);
					seekbar.setProgress(0);
					playBtn.setText(R.string.stop);
				}
			});
		}

		// If progress arrives while isPlaying is false, onStart runs first, so the seek bar is set
		// up before it moves.
		@Override
		public void onProgress(final int position, final int duration)
				throws RemoteException {
			if (!isPlaying) {
				this.onStart(duration);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					seekbar.setProgress(position);
					playBtn.setText(R.string.stop);
				}
			});
		}
		
	};
	
	/**
	 * On connect it wraps the binder as DailyPlayer, registers the listener and, if audio is
	 * already playing, shows the stop state and the current position.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			dailyPlayer = DailyPlayer.Stub.asInterface(service);
			try {
				dailyPlayer.registerListener(playerListener);
				// The started service can keep playing with no client bound, so a new screen picks
				// up its state here.
				if (dailyPlayer.isPlaying()) {
					isPlaying = true;
					playBtn.setText(R.string.stop);
					seekbar.setMax(dailyPlayer.getDuration());
					seekbar.setProgress(dailyPlayer.getProgress());
					seekbar.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}

		// Clearing the player makes the play paths' null checks skip until the service reconnects.
		@Override
		public void onServiceDisconnected(ComponentName className) {
			dailyPlayer = null;
		}

	};
	
}
