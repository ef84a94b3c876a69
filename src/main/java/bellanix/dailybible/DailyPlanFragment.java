/*
 * Shows a daily Bible reading plan in a WebView and lets the user step between plan days, pick a
 * plan or a past date, save, share and stream the plan's audio. The selected day is kept in shared
 * preferences as milliseconds under "plandate" and the plan index under "plantype". updatePlan and
 * updatePlanRequest read those values, ask a DailyPlanHandler for the plan, and hand the result to
 * loadPlanData. loadPlanData renders the plan and caches it as JSON, and the offline branch of
 * onViewCreated reads that cache back. The player callbacks drive the play button, spinner and
 * seek bar, and ads are shown only when the billing view model does not report premium status.
 */
package bellanix.dailybible;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.dorrerex.ads.AdsActivity;
import com.dorrerex.ads.Interstitial;
import com.dorrerex.ads.SalemAdsView;
import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.dorrerex.billing_android_sdk.SalemBillingViewModel;
import com.dorrerex.billing_android_sdk.SalemBillingViewModelFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.handler.DailyPlanHandler;
import bellanix.dailybible.model.JSDailyPlan;
import bellanix.dailybible.model.JsdPlan;
import bellanix.dailybible.qa.ActionItem;
import bellanix.dailybible.qa.QuickAction;
import bellanix.dailybible.util.ConnectionHelper;

/**
 * Fields such as pref, handler, dailyPlayer, readyForPlay, isPlaying, the quick-action items and
 * the chosen-date fields are not declared here and are inherited. The fragment reads and writes
 * them as shared state.
 */
public class DailyPlanFragment extends DailyBibleBaseFragment implements IDailyBible {
    /**
     * Bundle key under which the WebView's vertical scroll offset survives recreation.
     */
    private static final String SCROLL_Y_POSITION = "webView.y.position";
    public WebView planView;
    private int mode = 0;
    private ProgressBar pbar;
    private Button playBtn;
    private SeekBar seekbar;

    /**
     * Plan most recently rendered, or loaded from the preference cache by saveData. Play, save and
     * share all read it, and each does nothing when it is still null.
     */
    private JSDailyPlan mDailyPlan;

    /**
     * Message shown after a plan loads. updatePlan and updatePlanRequest set it just before
     * fetching, and loadPlanData shows no toast while it is null or empty.
     */
    private String planToast = "";

    private SalemAdsView adView = null;
    private View mView;

    private Context mContext;

    private SalemBillingViewModel billingViewModel;
    private FirebaseSalemAnalytics mAnalytics;

    /**
     * Scroll offset in device pixels, restored once after the next page load and then reset to 0.
     */
    private float planViewScrollY = 0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The billing view model is scoped to this fragment and built through a factory that
        // receives the Application. Every ad decision below asks it for premium status.
        billingViewModel = new ViewModelProvider(this, new SalemBillingViewModelFactory(getActivity().getApplication())).get(SalemBillingViewModel.class);
        mAnalytics = FirebaseSalemAnalytics.getInstance(getActivity());
        setHasOptionsMenu(true);
        // Runs at creation as well as on Next and Prev, so opening this screen also counts toward
        // showing an interstitial.
        displayInterstitial();
        if (savedInstanceState != null && savedInstanceState.containsKey(SCROLL_Y_POSITION)) {
            planViewScrollY = savedInstanceState.getFloat(SCROLL_Y_POSITION);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads planView directly, so it relies on onCreateView having run. getScrollY returns
        // whole pixels, which are stored as a float.
        outState.putFloat(SCROLL_Y_POSITION, planView.getScrollY());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_daily_plan, container, false);
        initViews();
        setupAds();
        // The button and menu listeners check this flag, so their actions take effect only after
        // the views above exist.
        initialized = true;
        return mView;
    }

    private void initViews() {
        planView = (WebView) mView.findViewById(R.id.webPlanview);
        // This client intercepts every navigation from the page, so links never load inside
        // planView itself.
        planView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A feed-dialog link is turned into the native share dialog. Its "link" query
                // parameter becomes the content URL and its "name" parameter becomes the quote. If
                // the dialog cannot show, the tap does nothing.
                if (url.startsWith("http://www.facebook.com/dialog/feed")) {
                    Uri parsedUri = Uri.parse(url);
                    String link = parsedUri.getQueryParameter("link");
                    String message = parsedUri.getQueryParameter("name");
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(message)
                                .setContentUrl(Uri.parse(link))
                                .build();
                        shareDialog.show(content);
                    }
                } else {
                    // Any other link is handed to whichever app handles ACTION_VIEW for that URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                // Returning true for both branches stops the WebView from loading the URL itself.
                return true;
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                Util.textReflow(view, oldScale, newScale);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // getScrollY is in device pixels while window.scrollTo expects CSS pixels, so the
                // script divides by devicePixelRatio. For example, a saved 900 at a ratio of 3
                // scrolls to 300. The field is cleared first, so later page loads start at the
                // top.
                if (planViewScrollY > 0) {
                    float pos = planViewScrollY;
                    planViewScrollY = 0.0f;
                    view.loadUrl("javascript:window.scrollTo(0, " + pos + " / window.devicePixelRatio);");
                }
                super.onPageFinished(view, url);
            }
        });

        setUpWebView(planView);
        planView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        planView.getSettings().setDefaultTextEncodingName("utf-8");
        pbar = (ProgressBar) mView.findViewById(R.id.pBar);
        seekbar = (SeekBar) mView.findViewById(R.id.progressbar);
        // Seeks only when the user lifts their finger, so dragging does not send a stream of
        // seeks. The bar's range is the duration given to onStartPlayer.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        playBtn = (Button) mView.findViewById(R.id.playBtn);
        playBtn.setOnClickListener(view -> playAction());

        // Logs the share event and then calls share, which returns early when no plan is loaded
        // yet.
        mView.findViewById(R.id.shareBtn).setOnClickListener(view -> {
            if (initialized) {
                Map<String, String> params = new HashMap<>();
                params.put("Source", "DailyVerse");
                if (mAnalytics != null) {
                    mAnalytics.logEvent("DailyPlan_share", Util.getBundle());
                }
                share();
            }
        });

        initActionButtons();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Premium users have the banner hidden once the view exists.
        if (billingViewModel.isPremiumAsync()) {
            hideAds();
        }
        // Offline, the last cached plan is shown instead of a fetch. Gson returns null for the
        // empty default string, so with nothing cached the default index page is loaded.
        if (!ConnectionHelper.isNetworkAvailable(getActivity())) {
            String dailyPlan = pref.getString("dailybible.plan", "");
            JSDailyPlan plan = new Gson().fromJson(dailyPlan, JSDailyPlan.class);
            if (plan != null) {
                // Passes an empty date, so loadPlanData stores an empty last-update value
                // alongside the re-saved plan.
                loadPlanData(plan, "");
            } else {
                // for esv
                // The same base URL as online plans is used, so relative links in the passage
                // resolve the same way in both cases.
                planView.loadDataWithBaseURL("http://esvapi.org", Util.DEFAULT_INDEX, "text/html", "utf-8", null);
            }
            if (mView != null) {
                Snackbar.make(mView.findViewById(R.id.daily_plan_content_layout), getString(R.string.offline_msg), Snackbar.LENGTH_LONG).show();
            }
        } else {
            // Online, the plan for the stored plandate and plantype is fetched.
            updatePlan();
        }

    }

    /**
     * Builds two popup menus: one on the save button with Save, Index, Prev and Next, and one on
     * the donate button with a single Donate item.
     */
    private void initActionButtons() {
        ImageButton saveImBtn = (ImageButton) mView.findViewById(R.id.saveBtn);
        // This listener reads mQuickAction and the action items only when tapped, so assigning
        // them further down is enough. The list is cleared before the items are added, so repeated
        // taps never duplicate entries.
        saveImBtn.setOnClickListener(view -> {
            if (initialized) {
                mQuickAction.clearActions();
                mQuickAction.addActionItem(saveAction);
                mQuickAction.addActionItem(indexAction);
                mQuickAction.addActionItem(prevAction);
                mQuickAction.addActionItem(nextAction);
                mQuickAction.setAnimStyle(4);
                mQuickAction.show();
            }
        });
        mQuickAction = new QuickAction(saveImBtn);
        saveAction = new ActionItem();
        saveAction.setTitle(getString(R.string.save));
        saveAction.setIcon(getResources().getDrawable(R.drawable.save));
        indexAction = new ActionItem();
        indexAction.setTitle("Index");
        indexAction.setIcon(getResources().getDrawable(R.drawable.index));
        nextAction = new ActionItem();
        nextAction.setTitle("Next");
        prevAction = new ActionItem();
        prevAction.setTitle("Prev");
        // The popup is dismissed and the event logged even when the fragment is not yet
        // initialized.
        saveAction.setOnClickListener(view -> {
            if (initialized) {
                saveData();
            }
            mQuickAction.dismiss();
            Map<String, String> params = new HashMap<String, String>();
            params.put("Source", "DailyVerse");
            if (mAnalytics != null) {
                mAnalytics.logEvent("DailyPlan_Save", Util.getBundle());
            }
        });
        indexAction.setOnClickListener(view -> {
            if (initialized) {
                // Opens the chapter screen at the first book, chapter 1, in the currently selected
                // version. Offline, only a toast is shown.
                if (ConnectionHelper.isNetworkAvailable(getActivity())) {
                    Intent intent = new Intent(getActivity(), ChapterActivity.class);
                    intent.putExtra("bellanix.dailybible.dailybible_chapter.book_extra", Util.getBibleBookAbbr().get(0)); // first book
                    intent.putExtra("bellanix.dailybible.dailybible_chapter.chapter_extra", String.valueOf(1)); // default to 1
                    intent.putExtra("bellanix.dailybible.dailybible_chapter.version_extra", selectedVersion);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.offline_msg, Toast.LENGTH_LONG).show();
                }
            }
            mQuickAction.dismiss();
            Map<String, String> params = new HashMap<String, String>();
            params.put("Source", "DailyVerse");
            if (mAnalytics != null) {
                mAnalytics.logEvent("DailyPlan_Index", Util.getBundle());
            }
        });
        // Moves the stored plan date one day forward, starting from the start plan date when
        // nothing is stored. Calendar.add carries into the month and year, so the last day of a
        // year becomes the first day of the next.
        nextAction.setOnClickListener(view -> {
            displayInterstitial();
            if (initialized) {
                long currentPlanTime = pref.getLong("plandate", Util.getStartPlanDate().getTimeInMillis());
                Calendar planCal = Calendar.getInstance();
                planCal.setTimeInMillis(currentPlanTime);
                planCal.add(Calendar.DAY_OF_YEAR, +1); // add a day
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("plandate", planCal.getTimeInMillis());
                // apply updates the in-memory preferences at once, so updatePlan below already
                // reads the new date even though the disk write is asynchronous.
                editor.apply();
                Backup.requestBackup(getActivity());
                try {
                    Toast.makeText(getActivity(), "Updating plan", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fetches and renders the plan for the new date, or shows the offline snackbar.
                updatePlan();
            }
            mQuickAction.dismiss();
            // The banner is refreshed on each Next tap whenever a banner view exists.
            if (adView != null) {
                adView.refreshAd();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("Source", "DailyPlan");
            if (mAnalytics != null) {
                mAnalytics.logEvent("DailyPlan_Next", Util.getBundle());
            }

        });
        // Mirror of Next that goes back one day. commit writes synchronously before the backup
        // request and the reload.
        prevAction.setOnClickListener(view -> {
            displayInterstitial();
            if (initialized) {
                long currentPlanTime = pref.getLong("plandate", Util.getStartPlanDate().getTimeInMillis());
                Calendar planCal = Calendar.getInstance();
                planCal.setTimeInMillis(currentPlanTime);
                planCal.add(Calendar.DAY_OF_YEAR, -1);
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("plandate", planCal.getTimeInMillis());
                // Because commit writes synchronously, the new date is on disk before the backup
                // request and the reload below.
                editor.commit();
                Backup.requestBackup(getActivity());
                try {
                    Toast.makeText(getActivity(), "Updating plan", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updatePlan();
            }
            mQuickAction.dismiss();
            if (adView != null) {
                adView.refreshAd();
            }
            Map<String, String> params = new HashMap<>();
            params.put("Source", "DailyPlan");
            if (mAnalytics != null) {
                mAnalytics.logEvent("DailyPlan_Prev", Util.getBundle());
            }
        });

        // Support popup anchored on the donate button.
        mSuppQuickAction = new QuickAction(mView.findViewById(R.id.donBtn));
        donateAction = new ActionItem();
        donateAction.setTitle("Donate");
        donateAction.setIcon(getResources().getDrawable(R.drawable.donate));

        donateAction.setOnClickListener(view -> {
            // The support screen reports the chosen product id through the callback, and that id
            // starts the billing purchase flow.
            Util.launchSupport(getActivity(), new PurchaseResponse() {
                @Override
                public void onSkuSelected(final String sku) {
                    billingViewModel.launchBillingFlow(getActivity(), sku);
                }
            });
            mSuppQuickAction.dismiss();
        });

        mSuppQuickAction.setAnimStyle(4);

        // Clears and re-adds the single Donate item on each tap so it appears only once.
        mView.findViewById(R.id.donBtn).setOnClickListener(view -> {
            mSuppQuickAction.clearActions();
            mSuppQuickAction.addActionItem(donateAction);
            mSuppQuickAction.show();
        });

    }


    /**
     * Toggles playback, but only while online, initialized and readyForPlay. A playing stream is
     * paused and the controls are hidden.
     */
    private void playAction() {
        if (ConnectionHelper.isNetworkAvailable(getActivity())) {
            if (initialized) {
                if (readyForPlay) {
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
                        // Starting playback requires an existing player and a non-empty audio URL
                        // on the current plan. Otherwise the tap does nothing visible after the
                        // analytics event.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Source", "DailyPlan");
                        if (mAnalytics != null) {
                            mAnalytics.logEvent("DailyPlan_Play", Util.getBundle());
                        }

                        // The player takes an array of URLs, and the final array lets the
                        // anonymous thread read the value.
                        final String urls[] = new String[1];
                        urls[0] = mDailyPlan != null ? mDailyPlan.audioUrl : "";
                        if (dailyPlayer != null && urls[0] != null && !urls[0].isEmpty()) {
                            Toast.makeText(getActivity(), "Please wait while audio starts", Toast.LENGTH_SHORT).show();
                            // Flags are set on the tap, before the thread starts, so a second tap
                            // while the stream is starting cannot begin another playback.
                            readyForPlay = false;
                            isPlaying = true;
                            // The player starts on a background thread so the UI thread is not
                            // blocked while the stream opens. The button text change is posted
                            // back to the view because views must be touched on the UI thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        dailyPlayer.play(urls, currentPlayDetails);
                                        playBtn.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                playBtn.setText(R.string.stop);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // The start failed: the controls go back to Play and say so.
                                        readyForPlay = true;
                                        isPlaying = false;
                                        // onErrorPlayer changes views and shows a toast, so it is
                                        // posted to the UI-thread handler rather than called from
                                        // the worker thread.
                                        handler.post(() -> onErrorPlayer());
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        } else {
            // Offline taps only show the snackbar, and playback state is left unchanged.
            if (mView != null) {
                Snackbar.make(mView.findViewById(R.id.daily_plan_content_layout), getString(R.string.offline_playback_msg), Snackbar.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Opens a date picker preset to today. Calendar months are 0-based, matching the values the
     * picker reports.
     */
    public void choosedate() {
        Calendar now = Calendar.getInstance();
        final int nowYear = now.get(Calendar.YEAR);
        final int nowMonth = now.get(Calendar.MONTH);
        final int nowDay = now.get(Calendar.DAY_OF_MONTH);
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Rejects years before 2010 and any day after today. For example, a later day in
                // the current month and year fails the last clause and shows the not-available
                // toast.
                if (year < 2010 || year > nowYear || (year == nowYear && monthOfYear > nowMonth) || (year == nowYear && monthOfYear == nowMonth && dayOfMonth > nowDay)) {
                    try {
                        Toast.makeText(getActivity(), R.string.notavailable, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The accepted date is stored in the inherited chosen-date fields that
                    // updatePlanRequest reads.
                    chosenDay = dayOfMonth;
                    chosenMonth = monthOfYear;
                    chosenYear = year;
                    if (year == nowYear && monthOfYear == nowMonth && dayOfMonth == nowDay) {
                        mode = 500;

                    } else {
                        // dateMode is set only when the chosen day is not today.
                        dateMode = true;

                        mode = 500;

                    }
                    // Fetches the plan for the chosen day and stores that day as the new plandate.
                    updatePlanRequest();

                }
            }
        }, currentYear, currentMonth, currentDay);
        datePickerDialog.show();
    }

    /**
     * Lists planNames with the stored plan index preselected, defaulting to index 2.
     */
    public void showPlans() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Reading Plans").setCancelable(true);
        int currentPlan = pref.getInt("plantype", 2);
        builder.setSingleChoiceItems(planNames, currentPlan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the current plan or an index outside DBConstants.plans leaves the dialog
                // open and changes nothing.
                if (which == currentPlan || which < 0 || which >= DBConstants.plans.length) {
                    return;
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("plantype", which);
                // commit writes synchronously, so updatePlan reads the new index when it runs.
                editor.commit();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updatePlan();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Formats the stored plan date, prepares the toast, and asks the handler for plans[plantype]
     * on that date. The fetch is skipped if the fragment is no longer attached, and the offline
     * snackbar is shown when there is no network.
     */
    void updatePlan() {
        if (ConnectionHelper.isNetworkAvailable(getActivity())) {
            long planTime = pref.getLong("plandate", Util.getStartPlanDate().getTimeInMillis());
            Calendar planCal = Calendar.getInstance();
            planCal.setTimeInMillis(planTime);
            final String planDateStr = Util.getDate(planCal);
            planToast = "Showing Plan for " + planDateStr + "\n\nPress Next or History to change date";
            if (getActivity() != null) {
                new DailyPlanHandler(getActivity()).setListener(new DailyPlanHandler.iDailyPlan() {
                    @Override
                    public void onGetDailyPlan(String response) {
                        if (response != null) {
                            response.isEmpty();
                        }
                    }

                    @Override
                    public void onResponse(JSDailyPlan dailyPlan) {
                        // Rendering happens in loadPlanData, which ignores a null plan.
                        loadPlanData(dailyPlan, planDateStr);
                    }
                }).getDailyPlan(plans[pref.getInt("plantype", 2)], planDateStr);
            }
        } else {
            if (mView != null) {
                Snackbar.make(mView.findViewById(R.id.daily_plan_content_layout), getString(R.string.offline_msg), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Renders the plan name and passage HTML through the shared HTML template, then caches the
     * plan as JSON with its date and requests a backup.
     */
    private void loadPlanData(JSDailyPlan plan, String planDate) {
        if (plan != null) {
            mDailyPlan = plan;
            String html = String.format(dailyPlanBHtmlBodyFormat,
                    plan.planName, plan.passageHtml);
            planView.loadDataWithBaseURL("http://esvapi.org", html, "text/html", "utf-8", null);

            String planJson = new Gson().toJson(plan);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("dailybible.plan.lastupdate", planDate);
            editor.putString("dailybible.plan", planJson);
            editor.apply();
            Backup.requestBackup(getActivity());
            // The toast is posted and checks attachment again when it runs, because the fragment
            // may be detached by then.
            handler.post(() -> {
                if (getActivity() != null && planToast != null && !planToast.isEmpty()) {
                    Toast.makeText(getActivity(), planToast, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Saves the current plan, falling back to the cached JSON when none is loaded. It builds the
     * same HTML as loadPlanData and takes the title from the passage HTML.
     */
    protected void saveData() {
        if (getActivity() != null) {
            if (mDailyPlan == null) { // load from cache
                mDailyPlan = new Gson().fromJson(pref.getString("dailybible.plan", ""), JSDailyPlan.class);
            }
            if (mDailyPlan != null) {
                String html = String.format(dailyPlanBHtmlBodyFormat,
                        mDailyPlan.planName, mDailyPlan.passageHtml);
                JsdPlan plan = new JsdPlan();
                plan.setData(html);
                plan.setTitle(Util.getTitle(mDailyPlan.passageHtml));
                new DailyPlanHandler(getActivity()).savePlanData(plan);
            }
        }
    }

    /**
     * Offers one item showing the stored update hour and minute. Tapping it dismisses the dialog
     * and opens the time chooser.
     */
    protected void showSettingsSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Settings").setCancelable(true);
        CharSequence[] items = {"Update Verse at " + pref.getInt("update_hour", Util.UPDATE_HOUR) + ":" + pref.getInt("update_min", Util.UPDATE_MIN)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showTimeOption();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onPrefetchPlayer() {
    }

    /**
     * Playback has begun: the spinner is hidden, and the seek bar is shown with its range set to
     * the duration and its position reset to 0.
     */
    @Override
    public void onStartPlayer(int duration) {
        try {
            if (pbar != null) {
                pbar.setVisibility(View.GONE);
            }
            if (seekbar != null) {
                seekbar.setVisibility(View.VISIBLE);
                seekbar.setMax(duration);
                seekbar.setProgress(0);
            }
            if (playBtn != null) {
                playBtn.setText(R.string.stop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each progress tick moves the seek bar and keeps the button showing Stop.
     */
    @Override
    public void onProgressPlayer(int progress, int duration) {
        try {
            if (seekbar != null) {
                seekbar.setProgress(progress);
            }
            if (playBtn != null) {
                playBtn.setText(R.string.stop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinishPlayer() {

    }

    /**
     * Restores the Play state, hides both progress views and tells the user playback failed.
     */
    @Override
    public void onErrorPlayer() {
        try {
            if (playBtn != null) {
                playBtn.setText(R.string.play);
            }
            if (pbar != null) {
                pbar.setVisibility(View.GONE);
            }
            if (seekbar != null) {
                seekbar.setVisibility(View.GONE);
            }
            Toast.makeText(getActivity(), "Unable to play.\nPlease try later", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On binding to a running player service, the seek bar is synced to the player's current
     * duration and position. If dailyPlayer is null, the exception is caught and only the button
     * text has changed.
     */
    @Override
    public void onServiceConnectedServiceConnection(ComponentName name, IBinder service) {
        try {
            if (playBtn != null) {
                playBtn.setText(R.string.stop);
            }
            if (seekbar != null) {

                seekbar.setMax(dailyPlayer.getDuration());
                seekbar.setProgress(dailyPlayer.getProgress());
                seekbar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any message from the audio handler resets the controls to the stopped state. The message
     * contents are not read.
     */
    @Override
    public void onHandleMessageAudioHandler(Message msg) {
        try {
            if (playBtn != null) {
                playBtn.setText(R.string.play);
            }

            if (seekbar != null) {
                seekbar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches a full-screen ad only for non-premium users once the activity count exceeds 5. The
     * count is reset before launching, so the next ad needs the count to climb past 5 again.
     */
    @Override
    public void displayInterstitial() {
        if (!billingViewModel.isPremiumAsync() && Interstitial.activityCount(mContext) > 5) {
            Intent intent = new Intent(mContext, AdsActivity.class);
            intent.putExtra(AdsActivity.AD_UNIT_EXTRA, mContext.getString(R.string.interstitial_main_unit_id));
            Interstitial.resetActivityCount(mContext);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void hideAds() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Premium users never get adView assigned, so the resume, pause, destroy and hide methods find
     * it null and do nothing.
     */
    @Override
    public void setupAds() {
        if (!billingViewModel.isPremiumAsync()) {
            adView = (SalemAdsView) mView.findViewById(R.id.adViewDailyPlan);
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void resumeAds() {
        if (!billingViewModel.isPremiumAsync() && adView != null) {
            adView.resume();
        }
    }

    @Override
    public void pauseAds() {
        if (!billingViewModel.isPremiumAsync() && adView != null) {
            adView.pause();
        }
    }

    @Override
    public void destroyAds() {
        if (!billingViewModel.isPremiumAsync() && adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void cleanAdsLayouts() {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAds();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Ads are paused before the superclass pause runs.
        pauseAds();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view, then clears the WebView's history and its cache, including disk
        // files, before the fragment is destroyed.
        destroyAds();
        if (planView != null) {
            planView.clearHistory();
        }
        if (planView != null) {
            planView.clearCache(true);
        }
        super.onDestroy();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.daily_menu, menu);
    }

    /**
     * Routes the menu items to settings, plan choice, date choice and share. It returns the
     * superclass result in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_notification) {
            showSettingsSelection();
        } else if (id == R.id.menu_bible_version) {
            showPlans();
        } else if (id == R.id.menu_choose_date) {
            choosedate();
        } else if (id == R.id.menu_action_share) {
            share();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a zero-padded year-month-day string from the chosen fields, adding 1 to the 0-based
     * month. For example, month 2 and day 7 give "03" and "07".
     */
    private void updatePlanRequest() {

        String strmonth = String.valueOf(chosenMonth + 1);
        String strday = String.valueOf(chosenDay);
        if (strmonth.length() == 1)
            strmonth = "0" + strmonth;
        if (strday.length() == 1)
            strday = "0" + strday;

        planHistorySeed = chosenYear + "-" + strmonth + "-" + strday;

        // The calendar keeps the current time of day and only its date fields are replaced. That
        // moment becomes the stored plandate that Next and Prev step from.
        Calendar planCal = Calendar.getInstance();
        planCal.set(Calendar.YEAR, chosenYear);
        planCal.set(Calendar.MONTH, chosenMonth);
        planCal.set(Calendar.DAY_OF_MONTH, chosenDay);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("plandate", planCal.getTimeInMillis());
        editor.apply();
        Backup.requestBackup(getActivity());
        planToast = "Showing Plan for " + planHistorySeed + "\n\nPress Next or History to change date";

        // Unlike updatePlan, this listener also renders a raw HTML response directly and keeps it
        // in historyPlan. A parsed plan still goes through loadPlanData with the chosen date.
        new DailyPlanHandler(getActivity()).setListener(new DailyPlanHandler.iDailyPlan() {
            @Override
            public void onGetDailyPlan(String response) {
                if (response != null && !response.isEmpty()) {
                    historyPlan = response;
                    planView.loadDataWithBaseURL("https://plans.example", response, "text/html", "utf-8", null);
                }
            }

            @Override
            public void onResponse(JSDailyPlan dailyPlan) {
                loadPlanData(dailyPlan, planHistorySeed);
            }
        }).getDailyPlan(plans[pref.getInt("plantype", 2)], planHistorySeed);

    }

    /**
     * Shares the plan's name, a date and its share link as plain text through the system chooser.
     * The date is the chosen history date when one is set, otherwise todaysDate.
     */
    private void share() {
        if (mDailyPlan == null) {
            return;
        }
        String title = "DailyPlan : " + mDailyPlan.planName;
        if (planHistorySeed != null && !planHistorySeed.isEmpty()) {
            title = title + " : " + planHistorySeed;
        } else {
            title = title + " : " + todaysDate;
        }
        String body = title + "\n\n" + mDailyPlan.shareLink;
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TITLE, "DailyPlan : " + mDailyPlan.planName);
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, null));
    }
}
