/*
 * Shows one Bible chapter fetched as JSON with Volley and parsed with Gson, and lets the user move
 * between chapters, switch among seven translations, zoom the text, save the chapter and play its
 * audio through a bound background media service. onCreate starts and binds the service,
 * onCreateView wires the controls, and onViewCreated picks a URL from the arguments or the saved
 * state and passes it to loadChapterRequest. That request's success callback calls updateUI and
 * then records mChapter, mCurrentBook, mCurrentChapter and mCurrentUrl, which the next, previous,
 * play and save actions read afterwards. mSelectedVersion indexes both bibleLabels and
 * bibleVersionNames, so the two arrays must stay in the same order. Audio state lives in isPlaying
 * and readyForPlay, which both the UI and the service listener write, while the listener posts its
 * view changes through handler.
 */
package bellanix.dailybible;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.dorrerex.ads.AdsActivity;
import com.dorrerex.ads.Interstitial;
import com.dorrerex.ads.SalemAdsView;
import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.dorrerex.billing_android_sdk.SalemBillingViewModel;
import com.dorrerex.billing_android_sdk.SalemBillingViewModelFactory;

import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.handler.DailyPlanHandler;
import bellanix.dailybible.model.ChapterContent;
import bellanix.dailybible.model.JsdPlan;
import bellanix.dailybible.util.Preferences;

import org.json.JSONObject;

public class ChapterFragment extends Fragment {

    /**
     * Prefix of every URL that getRequestUrl builds; the version name, book and chapter follow it,
     * separated by slashes.
     */
    public static final String BASE_URL = "https://bst-api.dorrerex.com/chapters/";

    /**
     * These keys serve four roles: fragment arguments, saved instance state, Preferences entries,
     * and (for book and chapter) the extras that the index screen returns.
     */
    public static final String BOOK_EXTRA = "bellanix.dailybible.dailybible_chapter.book_extra";
    public static final String CHAPTER_EXTRA = "bellanix.dailybible.dailybible_chapter.chapter_extra";
    public static final String VERSION_EXTRA = "bellanix.dailybible.dailybible_chapter.version_extra";
    /**
     * Read only from the arguments on a fresh start, where it takes priority over book and
     * chapter.
     */
    public static final String URL_EXTRA = "bellanix.dailybible.dailybible_chapter.url_extra";

    public static final String TAG = "CHAPTER_CONTENT";

    /**
     * Passed to startActivityForResult in showBibleIndex and matched in onActivityResult.
     */
    private static final int INDEX_REQUEST_CODE = 5;
    /**
     * Action codes for zoomText; a value matching neither leaves the sizes as they are but still
     * re-applies them.
     */
    private static final int ZOOM_IN = 1;
    private static final int ZOOM_OUT = 0;

    // Scroll position save instance parameter
    private static final String SCROLL_Y_POSITION = "textView.y.position";


    /**
     * playAudio does nothing while this is false; the listener sets it back to true on start and
     * on finish.
     */
    private boolean readyForPlay = true;
    private ProgressBar pbar;
    /**
     * Mirrors the service's play state: stopPlayer acts only when it is true, and onProgress uses
     * it to detect an onStart that never arrived.
     */
    private boolean isPlaying;
    private ImageView mNextButton;
    private ImageView mPreviousButton;
    private SharedPreferences mPrefs;
    private String mCurrentBook;
    private String mCurrentChapter;
    private int mSelectedVersion;
    /**
     * Parallel to bibleVersionNames and indexed by mSelectedVersion; index 3 is KJV and index 6 is
     * ESV, the two values that updateUI and playAudio test by number.
     */
    private final String[] bibleLabels = new String[]{"NIV", "NASB", "ASV", "KJV", "NKJV", "RVR", "ESV"};
    /**
     * Lowercase codes placed in the URL path by getRequestUrl, in the same order as bibleLabels.
     */
    private String[] bibleVersionNames = new String[]{"niv", "nas", "asv", "kjv", "nkjv", "rvr", "esv"};
    private View mView;
    private ImageView mPlayButton;
    private ImageView mPauseButton;
    private ImageView mIndexButton;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    /**
     * Binder proxy to the media service: null until onServiceConnected runs and again after
     * disconnection or onDestroy, so every use checks for null first.
     */
    private DailyPlayer dailyPlayer;
    private SeekBar seekbar;
    private ProgressDialog dialog;
    /**
     * Created in onCreate on the main thread; listener callbacks arrive on binder threads and post
     * every view change through it.
     */
    private Handler handler;
    /**
     * Last chapter parsed without error; while it is null, the next, previous and play actions do
     * nothing.
     */
    private ChapterContent mChapter;
    private Context mContext;
    private RelativeLayout mBibleSelector;
    private TextView mBibleSelectorTextView;
    private ImageView mSaveButton;
    private FirebaseSalemAnalytics mAnalytics;
    private TextView mCopyrightTextView;
    private String mCurrentChapterTitle;
    private SalemBillingViewModel billingViewModel;
    private SalemAdsView adView = null;

    // Floatable toolbar
    private CoordinatorLayout mChapterToolbar;
    private FloatingActionButton mZoomInButton;
    private FloatingActionButton mZoomOutButton;
    /**
     * Current sizes in pixels, read from the views in onCreateView and moved by 5 px per zoom
     * step.
     */
    private float titleTextSize;
    private float contentTextSize;
    /**
     * URL of the chapter on screen; saveChapter stores it as the plan's URL.
     */
    private String mCurrentUrl;
    /**
     * Scroll position as a fraction of the scroll child's height, restored from saved state; 0
     * means the top.
     */
    private float scrollYPosition = 0;
    private ScrollView mChapterScrollLayout;
    /**
     * One Volley queue for this view: created lazily by loadChapterRequest and stopped in
     * onDestroyView.
     */
    private RequestQueue mQueue;

    /**
     * On connection, wraps the binder and registers the listener. The service is started as well
     * as bound, so it may already be playing from earlier, and in that case the seek bar is synced
     * to its duration and progress at once.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            dailyPlayer = DailyPlayer.Stub.asInterface(service);
            try {
                dailyPlayer.registerListener(playerListener);
                if (dailyPlayer.isPlaying()) {
                    isPlaying = true;
                    seekbar.setIndeterminate(false);
                    seekbar.setMax(dailyPlayer.getDuration());
                    seekbar.setProgress(dailyPlayer.getProgress());
                    seekbar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(android.content.ComponentName className) {
            // Only drops the proxy; the listener is not removed because the binder is already
            // gone.
            dailyPlayer = null;
        }
    };

    /**
     * Callbacks from the media service, which run off the main thread. The flags are set directly,
     * but every view change goes through handler.post.
     */
    private DailyPlayerListener playerListener = new DailyPlayerListener.Stub() {
        public void onFinish() throws RemoteException {
            readyForPlay = true;
            isPlaying = false;
            handler.post(new Runnable() {
                public void run() {
                    pbar.setVisibility(View.GONE);
                    mPlayButton.setVisibility(View.VISIBLE);
                    mPauseButton.setVisibility(View.GONE);
                }
            });
        }

        public void onStart(final int duration) throws RemoteException {
            readyForPlay = true;
            isPlaying = true;
            handler.post(new Runnable() {
                public void run() {
                    pbar.setVisibility(View.GONE);
                    mPlayButton.setVisibility(View.GONE);
                    mPauseButton.setVisibility(View.VISIBLE);
                    seekbar.setMax(duration);
                    seekbar.setProgress(0);
                    seekbar.setVisibility(View.VISIBLE);
                }
            });
        }

        // When a progress update arrives while isPlaying is false, onStart is replayed first to
        // set the buttons and the seek bar's max; both runnables run in posting order on the same
        // handler.
        public void onProgress(final int position, final int duration) throws RemoteException {
            if (!isPlaying) {
                onStart(duration);
            }
            handler.post(new Runnable() {
                public void run() {
                    seekbar.setVisibility(View.VISIBLE);
                    seekbar.setProgress(position);
                }
            });
        }

        // Shows the spinner while audio is being fetched and already swaps play for pause; onStart
        // or onError later hides the spinner.
        public void onPrefetch() throws RemoteException {
            handler.post(new Runnable() {
                public void run() {
                    if (pbar != null)
                        pbar.setVisibility(View.VISIBLE);
                    mPlayButton.setVisibility(View.GONE);
                    mPauseButton.setVisibility(View.VISIBLE);
                }
            });

        }

        // Puts the controls back in their idle state, hides the seek bar and tells the user
        // playback failed.
        public void onError() throws RemoteException {
            handler.post(new Runnable() {
                public void run() {
                    pbar.setVisibility(View.GONE);
                    mPlayButton.setVisibility(View.VISIBLE);
                    mPauseButton.setVisibility(View.GONE);
                    seekbar.setVisibility(View.GONE);
                    Toast.makeText(mContext, R.string.index_play_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * The service is started before it is bound, so it keeps running after onDestroy unbinds it;
     * Android stops a started service only when it is stopped, not when its last client unbinds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mAnalytics = FirebaseSalemAnalytics.getInstance(getActivity());
        handler = new Handler();
        // Private preferences file that chooseVersion writes under the key "version".
        mPrefs = getActivity().getSharedPreferences("dbindex", Context.MODE_PRIVATE);
        SalemBillingViewModelFactory factory = new SalemBillingViewModelFactory(getActivity().getApplication());
        // Scoped to this fragment; its isPremiumAsync result gates the interstitial and every
        // banner method below.
        billingViewModel = new ViewModelProvider(this, factory).get(SalemBillingViewModel.class);

        try {
            // Start MEDIA background service.
            Intent i = new Intent(getActivity(), DailyBibleMediaService.class);
            getActivity().startService(i);
            getActivity().bindService(new Intent(getActivity(), DailyBibleMediaService.class), // Binding Media BG service.
                    mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chapter, container, false);

        // Core views
        mTitleTextView = (TextView) mView.findViewById(R.id.title_textView);
        mContentTextView = (TextView) mView.findViewById(R.id.content_textView);
        mCopyrightTextView = (TextView) mView.findViewById(R.id.copyright_textView);

        mNextButton = (ImageView) mView.findViewById(R.id.nextButton);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows an interstitial if one is due, then follows the next-chapter link from the
                // last response, upgraded to https. Nothing loads before the first chapter
                // arrives, or when the link is null or empty; the banner refreshes either way.
                ChapterFragment.this.displayInterstitial();
                // Load next chapter
                if (mChapter != null) {
                    if (mChapter.mNextChapter != null && !mChapter.mNextChapter.isEmpty()) {
                        loadChapterRequest(convertToHttpsProtocol(mChapter.mNextChapter));
                    }
                }
                if (adView != null) {
                    adView.refreshAd();
                }
            }
        });

        mPreviousButton = (ImageView) mView.findViewById(R.id.previousButton);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the next button, using the previous-chapter link.
                ChapterFragment.this.displayInterstitial();
                // Load previous chapter
                if (mChapter != null) {
                    if (mChapter.mPreviousChapter != null && !mChapter.mPreviousChapter.isEmpty()) {
                        loadChapterRequest(convertToHttpsProtocol(mChapter.mPreviousChapter));
                    }
                }
                if (adView != null) {
                    adView.refreshAd();
                }
            }
        });

        mPlayButton = (ImageView) mView.findViewById(R.id.playButton);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playAudio toggles: while audio is playing, a tap stops it instead.
                playAudio();
            }
        });

        mPauseButton = (ImageView) mView.findViewById(R.id.pauseButton);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only takes effect while isPlaying is true and the service is bound.
                stopPlayer();
            }
        });

        mIndexButton = (ImageView) mView.findViewById(R.id.indexButton);
        mIndexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBibleIndex();
            }
        });

        mBibleSelectorTextView = (TextView) mView.findViewById(R.id.bible_selector_label);
        mBibleSelector = (RelativeLayout) mView.findViewById(R.id.bible_selector_layout);
        mBibleSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseVersion();
            }
        });

        mSaveButton = (ImageView) mView.findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveChapter();
            }
        });

        pbar = (ProgressBar) mView.findViewById(R.id.pBar);
        seekbar = (SeekBar) mView.findViewById(R.id.progressbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the finger lifts, so a drag issues a single seek to the final
            // position rather than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (dailyPlayer != null) {
                    try {
                        dailyPlayer.seekTo(seekBar.getProgress());
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        });

        mChapterToolbar = mView.findViewById(R.id.chapter_toolbar);
        mZoomInButton = mView.findViewById(R.id.fab_zoom_in_button);
        mZoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomText(ZOOM_IN);
            }
        });

        mZoomOutButton = mView.findViewById(R.id.fab_zoom_out_button);
        mZoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomText(ZOOM_OUT);
            }
        });

        mChapterScrollLayout = (ScrollView) mView.findViewById(R.id.chapter_scroll_layout);
        // Any touch shows the floating toolbar; returning false lets the ScrollView still handle
        // the scroll.
        mChapterScrollLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showToolbar();
                return false;
            }
        });

        // getTextSize returns pixels, which matches the COMPLEX_UNIT_PX unit that zoomText
        // applies.
        titleTextSize = mTitleTextView.getTextSize();
        contentTextSize = mContentTextView.getTextSize();
        // Creating the view counts as a chance to show an interstitial, the same as pressing next
        // or previous.
        displayInterstitial();
        setupAds();
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On a fresh start a URL argument, when present, takes priority over book and chapter.
        // Otherwise the URL is rebuilt from the restored or argument values.
        String url = savedInstanceState == null ? getArguments().getString(URL_EXTRA) : null;
        // Restored values override the arguments, and they are not written back to Preferences
        // here.
        if (savedInstanceState != null) {

            mCurrentBook = savedInstanceState.getString(BOOK_EXTRA);
            mCurrentChapter = savedInstanceState.getString(CHAPTER_EXTRA);
            mSelectedVersion = savedInstanceState.getInt(VERSION_EXTRA);
            if (savedInstanceState.containsKey(SCROLL_Y_POSITION)) {
                scrollYPosition = savedInstanceState.getFloat(SCROLL_Y_POSITION);
            }

        } else {
            mCurrentBook = getArguments().getString(BOOK_EXTRA);
            mCurrentChapter = getArguments().getString(CHAPTER_EXTRA);
            mSelectedVersion = getArguments().getInt(VERSION_EXTRA);

            // Stores the starting book, chapter and version in Preferences under the same keys
            // used for the arguments.
            Preferences.saveString(getActivity(), BOOK_EXTRA, mCurrentBook);
            Preferences.saveString(getActivity(), CHAPTER_EXTRA, mCurrentChapter);
            Preferences.saveInteger(getActivity(), VERSION_EXTRA, mSelectedVersion);
        }

        // Load initial request on arguments
        if (url == null) {
            // getRequestUrl returns "" when book or chapter is empty, and the check below then
            // skips loading.
            url = getRequestUrl(mCurrentBook, mCurrentChapter);
        }

        try {
            if (url != null) {
                if (url.contains("http:")) {
                    url = url.replace("http", "https");
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        // Remembered before the response arrives, so saveChapter has a URL even if the load fails.
        if (url != null && !url.isEmpty()) {
            mCurrentUrl = url;
            loadChapterRequest(url);
        }
        // Scroll to last position.
        if (mChapterScrollLayout != null){
            // Waits 400 ms so the child has been laid out, then turns the saved fraction back into
            // pixels: for example, 0.25 of a 4000 px child scrolls to 1000.
            mChapterScrollLayout.postDelayed(() ->
                    mChapterScrollLayout.scrollTo(0, Math.round(scrollYPosition * mChapterScrollLayout.getChildAt(0).getHeight())), 400);
        }
    }

    /**
     * Handles the index screen's result. The book comes back as a string and the chapter as an int
     * (defaulting to 1) that is converted to a string; RESULT_OK without data falls back to the
     * first book abbreviation and chapter 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INDEX_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    mCurrentBook = data.getStringExtra(BOOK_EXTRA);
                    mCurrentChapter = String.valueOf(data.getIntExtra(CHAPTER_EXTRA, 1));
                    // Set book and chapter to shared preference.
                    Preferences.saveString(getActivity(), BOOK_EXTRA, mCurrentBook);
                    Preferences.saveString(getActivity(), CHAPTER_EXTRA, mCurrentChapter);
                    // The version is saved unchanged, so the Preferences store holds the full
                    // position together.
                    Preferences.saveInteger(getActivity(), VERSION_EXTRA, mSelectedVersion);
                } else {
                    mCurrentBook = Util.getBibleBookAbbr().get(0);
                    mCurrentChapter = "1";
                }
                // Loads in the current version; cancelled results leave the displayed chapter
                // alone.
                loadChapterRequest(getRequestUrl(mCurrentBook, mCurrentChapter));
            }
        }
    }

    /**
     * Saves the current chapter as a plan entry holding the URL, the title and empty data; the
     * title stays null until a chapter has loaded.
     */
    private void saveChapter() {
        if (getActivity() != null) {
            JsdPlan planHelper = new JsdPlan();
            planHelper.setUrl(mCurrentUrl);
            planHelper.setData("");
            planHelper.setTitle(mCurrentChapterTitle);

            DailyPlanHandler saveHandler = new DailyPlanHandler(getActivity());
            saveHandler.savePlanData(planHelper);
        }
    }

    /**
     * Each step adds or subtracts 5 px on both sizes, for example 42 px to 47 px; the sizes are
     * not clamped, so repeated zoom-outs keep subtracting.
     */
    private void zoomText(int actionType) {
        final float step = 5.0f;
        if (actionType == ZOOM_IN) {
            titleTextSize += step;
            contentTextSize += step;
        } else if (actionType == ZOOM_OUT) {
            titleTextSize -= step;
            contentTextSize -= step;
        }
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);

    }

    /**
     * Acts only when the toolbar is hidden, so touches while it shows do not queue more hides.
     * Each showing schedules one hide 5000 ms later, whatever touches follow.
     */
    private void showToolbar() {
        int visibility = mChapterToolbar.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mChapterToolbar.setVisibility(View.VISIBLE);

            // auto hide
            //after 5 seconds hide the toolbar
            final Handler toolbarHandler = new Handler();
            toolbarHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChapterToolbar.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    /**
     * Builds BASE_URL + version name + "/" + book + "/" + chapter: with mSelectedVersion 3, book b
     * and chapter "3", the path ends in "kjv/b/3". It returns "" when either part is empty.
     */
    private String getRequestUrl(String book, String chapter) {
        if (book.isEmpty() || chapter.isEmpty()) {
            return "";
        }
        return BASE_URL + bibleVersionNames[mSelectedVersion]
                + "/" + book + "/" + chapter;
    }

    /**
     * The chosen book and chapter come back through onActivityResult under INDEX_REQUEST_CODE.
     */
    private void showBibleIndex() {
        Intent intent = new Intent(getActivity(), IndexActivity.class);
        startActivityForResult(intent, INDEX_REQUEST_CODE);
    }

    /**
     * Same scheme upgrade as onViewCreated; null is returned unchanged.
     */
    private String convertToHttpsProtocol(String url) {
        if (url != null) {
            if (url.contains("http:")) {
                return url.replace("http", "https");
            }
        }
        return url;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Preselects the current version. A choice stores its index under "version", requests a
     * backup, reloads the same book and chapter in the new version and closes the dialog.
     */
    private void chooseVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Bible Versions").setCancelable(true);

        builder.setSingleChoiceItems(bibleLabels, mSelectedVersion, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                SharedPreferences.Editor prefsEditor = mPrefs.edit();
                mSelectedVersion = item;
                prefsEditor.putInt("version", mSelectedVersion);
                prefsEditor.apply();
                // Request backup.
                Backup.requestBackup(getActivity());
                // Load selected version.
                loadChapterRequest(getRequestUrl(mCurrentBook, mCurrentChapter));
                // Dismiss dialog
                dialogInterface.cancel();

                // The label is appended with no separator, so choosing ESV logs
                // "bible_versionESV".
                mAnalytics.logEvent("bible_version" + bibleLabels[item], Util.getBundle());
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void displayInterstitial() {
        // Displays Interstitial ad to none premium customers once more than 5 activities were counted.
        if (!billingViewModel.isPremiumAsync() && Interstitial.activityCount(getActivity()) > 5) {
            // The counter is reset before the ad starts, so the next interstitial needs the count
            // to climb past 5 again.
            Intent ads = new Intent(getActivity(), AdsActivity.class);
            ads.putExtra(AdsActivity.AD_UNIT_EXTRA, getString(R.string.interstitial_main_unit_id));
            Interstitial.resetActivityCount(getActivity());
            startActivity(ads);
        }
    }

    /**
     * For premium users adView stays null, which turns refreshAd, resume, pause and destroy into
     * no-ops.
     */
    public void setupAds() {
        if (!billingViewModel.isPremiumAsync()) {
            adView = mView.findViewById(R.id.adView);
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void resumeAds() {
        if (!billingViewModel.isPremiumAsync()) {
            if (adView != null) {
                adView.resume();
            }
        }
    }

    public void pauseAds() {
        if (!billingViewModel.isPremiumAsync()) {
            if (adView != null) {
                adView.pause();
            }
        }
    }

    public void destroyAds() {
        if (!billingViewModel.isPremiumAsync()) {
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAds();
        if (mAnalytics != null) {
            // Logged on every resume, so returning from the index or ad screens counts as another
            // view.
            mAnalytics.logView(getString(R.string.analytics_bible_index));
        }
    }

    @Override
    public void onPause() {
        pauseAds();
        super.onPause();
    }

    /**
     * Stops the queue's dispatchers and drops it; the next loadChapterRequest creates a fresh one.
     */
    @Override
    public void onDestroyView() {
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroyView();
    }

    /**
     * Removes the listener before unbinding, so the still-running service stops calling into this
     * fragment. unbindService is wrapped because it throws IllegalArgumentException when the
     * binding never took place.
     */
    @Override
    public void onDestroy() {
        destroyAds();
        try {
            if (dailyPlayer != null) {
                dailyPlayer.removeListener(playerListener);
                dailyPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getActivity().unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Scroll is saved as a fraction rather than pixels, so the restored position scales when the
     * text is laid out at a different height, for example after rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BOOK_EXTRA, mCurrentBook);
        outState.putString(CHAPTER_EXTRA, mCurrentChapter);
        outState.putInt(VERSION_EXTRA, mSelectedVersion);
        outState.putFloat(SCROLL_Y_POSITION, calculateScrollPosition());
    }

    /**
     * Divides the scroll offset by the child's height: scrollY 1500 in a 6000 px child gives 0.25.
     * It returns 0 when there is no scroll view.
     */
    private float calculateScrollPosition() {
        if (mChapterScrollLayout != null){
            return (float)mChapterScrollLayout.getScrollY() / (float)mChapterScrollLayout.getChildAt(0).getHeight();
        }
        return 0;
    }

    private void loadChapterRequest(String url) {
        // Show progress dialog while loading.
        if (dialog == null) {
            // One dialog is created and then reused; later loads only show it again.
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_chapter), false);
        } else {
            dialog.show();
        }

        // Stop player if playing.
        stopPlayer();

        // Instantiate Request Queue (one for this view) and chapter request.
        if (mQueue == null) mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        // Volley delivers both callbacks on the main thread. The retry policy below starts with a
        // 10000 ms timeout, allows one retry, and uses a backoff multiplier of 1.0.
        JsonObjectRequest
                chapterRequest =
                new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson(); // Parses the JSON response.
                        try {
                            // Gson maps the top-level "payload" key into ChapterRequest.data.
                            ChapterRequest payload = gson.fromJson(response.toString(), ChapterRequest.class);
                            if (payload != null) {
                                // Update UI with Chapter content
                                updateUI(payload.data);
                                // Keep a copy of the content.
                                mChapter = payload.data;
                                // Set current book and chapter.
                                mCurrentBook = payload.data.mBook.code;
                                // Book and chapter are taken from the response, so next and
                                // previous keep both current for later version changes and saves.
                                mCurrentChapter = String.valueOf(payload.data.mId);
                                mCurrentUrl = url;
                                // Set book and chapter to shared preference.
                                Preferences.saveString(getActivity(), BOOK_EXTRA, mCurrentBook);
                                // Only book and chapter are written here; the version is persisted
                                // by onViewCreated and onActivityResult.
                                Preferences.saveString(getActivity(), CHAPTER_EXTRA, mCurrentChapter);
                            }
                        } catch (JsonSyntaxException se) {
                            se.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog is dismissed and the previous chapter stays on
                        // screen with its state unchanged.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The toast is skipped once the fragment is detached, since there is no
                        // activity to show it in.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.chapter_load_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Set chapter request retry policy.
        chapterRequest.setRetryPolicy(new

                DefaultRetryPolicy(10000, 1, 1.0f));
        // Add chapter request to queue for processing.
        mQueue.add(chapterRequest);

    }

    /**
     * Resets the controls and isPlaying only when the pause call succeeds; if the binder call
     * throws, isPlaying stays true.
     */
    private void stopPlayer() {
        if (isPlaying) {
            try {
                if (dailyPlayer != null) {
                    pbar.setVisibility(View.GONE);
                    dailyPlayer.pause(false);
                    mPauseButton.setVisibility(View.GONE);
                    mPlayButton.setVisibility(View.VISIBLE);
                    isPlaying = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires a loaded chapter, a non-empty audio URL and a bound service. The flag and buttons
     * switch before the service replies, so a second tap stops playback.
     */
    private void playAudio() {
        if (readyForPlay) {
            if (isPlaying) {
                stopPlayer();
            } else {
                if (mChapter != null) {
                    if (mChapter.mAudioFileUrl != null && !mChapter.mAudioFileUrl.isEmpty() && dailyPlayer != null) {
                        isPlaying = true;
                        mPauseButton.setVisibility(View.VISIBLE);
                        mPlayButton.setVisibility(View.GONE);
                        // Streaming thread
                        new Thread() {
                            // The binder call runs on a new thread so a slow service does not
                            // block the UI; the service receives a single-file array with the book
                            // title as its details.
                            public void run() {
                                try {
                                    String url = "";
                                    String details = "";
                                    if (mSelectedVersion == 6) {
                                        url = mChapter.mAudioFileUrl;
                                        details = "" + mChapter.mBook.title;
                                        String[] files = {url};
                                        dailyPlayer.play(files, details);
                                    } else {
                                        url = mChapter.mAudioFileUrl;
                                        details = "" + mChapter.mBook.title;
                                        String[] files = {url};
                                        dailyPlayer.play(files, details);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }

    /**
     * Called from the Volley success callback on the main thread; it first closes the loading
     * dialog that loadChapterRequest opened.
     */
    private void updateUI(ChapterContent content) {

        // Remove progress when interface is updated.
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        mTitleTextView.setText(content.mTitle);
        // Shows the label of the version that produced this content, which is mSelectedVersion at
        // the time of the response.
        mBibleSelectorTextView.setText(bibleLabels[mSelectedVersion]);
        mCurrentChapterTitle = content.mTitle;
        // Displays audio controls for versions with audio files.
        if (mSelectedVersion == 3 || mSelectedVersion == 6) {
            // Audio controls appear only for indexes 3 (KJV) and 6 (ESV); any other version hides
            // them and shows a no-audio toast.
            mView.findViewById(R.id.audio_controls).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.audio_controls).setVisibility(View.GONE);
            try {
                // Display no audio for this version
                Toast.makeText(mContext, getString(R.string.index_play_limitation), Toast.LENGTH_LONG).show();
            } catch (IllegalStateException ie) {
                // getString throws IllegalStateException when the fragment is no longer attached,
                // so the toast is skipped in that case.
                ie.printStackTrace();
            }
        }

        // Joins the verses into one HTML string with a bold number before each: verse 1 becomes
        // "<b>1</b>. text ". Verse text goes through Html.fromHtml as well, so any markup in it is
        // rendered.
        StringBuilder sb = new StringBuilder();
        for (ChapterContent.ChapterVerse verse : content.mVerses) {
            sb.append("<b>");
            sb.append(String.valueOf(verse.mId));
            sb.append("</b>. ");
            sb.append(verse.mText);
            sb.append(" ");
        }
        sb.append("<br/>");
        mContentTextView.setText(Html.fromHtml(sb.toString()));
        // ESV
        if (mSelectedVersion == 6) {
            mCopyrightTextView.setVisibility(View.VISIBLE);
        } else {
            mCopyrightTextView.setVisibility(View.GONE);
        }
        // The content layout is revealed only after the first successful load fills it.
        mView.findViewById(R.id.chapter_content_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors the response's top-level JSON object; Gson fills data from the "payload" field.
     */
    public class ChapterRequest {
        @SerializedName("payload")
        public ChapterContent data;
    }
}
