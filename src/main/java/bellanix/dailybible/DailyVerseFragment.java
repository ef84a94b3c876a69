/*
 * Shows one daily Bible verse, first from a cached JSON string or a bundled default, then from
 * whatever the daily-verse handler delivers for today's date and the stored version. View setup
 * wires buttons for audio playback, sharing, text zoom, saving to the Room database, opening the
 * chapter or index, picking a date or version, and a support purchase flow. Every verse update
 * passes through setDailyVerseViews, which also keeps mTodayVerseObj as the object that the share,
 * save and chapter actions read. Player callbacks toggle the play button, spinner and seek bar,
 * while the ad methods check the billing view model's premium flag to show, pause, resume or
 * remove the ad space.
 */
package bellanix.dailybible;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.dorrerex.ads.AdsActivity;
import com.dorrerex.ads.Interstitial;
import com.dorrerex.ads.SalemAdsView;
import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.dorrerex.billing_android_sdk.SalemBillingViewModel;
import com.dorrerex.billing_android_sdk.SalemBillingViewModelFactory;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.handler.DailyVerseHandler;
import bellanix.dailybible.model.DailyVerse;
import bellanix.dailybible.model.JsdVerse;
import bellanix.dailybible.qa.ActionItem;
import bellanix.dailybible.qa.QuickAction;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.room.dao.JsdVerseDao;
import bellanix.dailybible.util.ConnectionHelper;
import bellanix.dailybible.util.JsonLoader;
import bellanix.dailybible.util.Preferences;

public class DailyVerseFragment extends DailyBibleBaseFragment 
	implements IDailyBible {

	/**
	 * Version codes held in selectedVersion and sent to the chapter screen. The stored preference
	 * holds a picker position instead, and setGlobalSelectedVersion maps that position onto these
	 * codes.
	 */
	private static final int NKJV_DAILY_VERSION = 2;
	private static final int NAS_DAILY_VERSION = 3;
	private static final int KJV_DAILY_VERSION = 1;
	private static final int ESV_DAILY_VERSION = 0;
	private static final int ASV_DAILY_VERSION = 4;
	private static final int NVI_DAILY_VERSION = 5;
	private static final int RVR_DAILY_VERSION = 6;
	
	private Context mContext;
	private int mode = 0;
	private View mView;
	private SalemAdsView adView = null;
	private TextView mVerseTitleTextView;
	private TextView mVerseContentTextView;
	private TextView mVerseTranslationTextView;
	private TextView mCopyrightTextView;
	private ProgressBar pbar;
	private SeekBar seekbar;
	private Button playBtn;
	private ImageView mFacebookShare;
	private ImageView mTwitterShare;
	private ScrollView mDailyVerseContentLayout;
	private CoordinatorLayout mDailyVerseToolbar;
	private FloatingActionButton mZoomInButton;
	private FloatingActionButton mZoomOutButton;
	/**
	 * Pixel sizes seeded from the views in initViews and changed in 5 px steps by zoomText.
	 */
	private float contentTextSize;
	private float titleTextSize;
	private int resizeCount = 0;
	/**
	 * Action codes passed to zoomText by the two zoom buttons.
	 */
	private static final int ZOOM_IN = 1;
	private static final int ZOOM_OUT = 0;
	/**
	 * The verse currently rendered. The share, social, save and chapter actions read from it, so
	 * it is replaced on every render.
	 */
	private DailyVerse mTodayVerseObj;
	private DailyVerseHandler mDailyverseHandler;
	private FirebaseSalemAnalytics mAnalytics;

	private JsdVerseDao verseDao;
	private SalemBillingViewModel billingViewModel;

	private AppDatabase mDB;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view model is scoped to this fragment and built from the application. Its premium
		// flag decides whether ads and interstitials appear.
		billingViewModel = new ViewModelProvider(this, new SalemBillingViewModelFactory(requireActivity().getApplication()))
				.get(SalemBillingViewModel.class);
		// The host activity is kept as the context for the clipboard, interstitial and preference
		// calls made later.
		mContext = getActivity();
		mAnalytics = FirebaseSalemAnalytics.getInstance(getActivity());
		mDailyverseHandler = DailyVerseHandler.get(getActivity());
		mDB = AppDatabase.getInstance(getActivity());
		verseDao = mDB.jsdVerseDao();
		setHasOptionsMenu(true);
		// This must run after mContext and billingViewModel are set, because displayInterstitial
		// reads both.
		displayInterstitial();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_daily_verse, container, false);
		// The stored verse key, or the default when none is saved, becomes both the shown and the
		// displayed verse.
		todaysVerseShown = pref.getString("dailybible.verse", Util.DEFAULT_VERSE);
		verseDisplayed = todaysVerseShown;
		initViews();
		// Something is shown before the handler answers. An empty cached string falls back to the
		// bundled default JSON.
		String json = Preferences.getString(requireActivity(),"dailybible.verse.json");
		if(json.isEmpty()) {
			json = JsonLoader.loadDefaultVerse(requireActivity());
		}
		Gson gson = new Gson();
		// Malformed JSON yields an empty DailyVerse. The finally block renders in both cases, and
		// setDailyVerseViews leaves the views untouched when the verse list is null.
		try {
			mTodayVerseObj = gson.fromJson(json, DailyVerse.class);
		}catch (Exception x){
			mTodayVerseObj = new DailyVerse();
		}finally {
			setDailyVerseViews(mTodayVerseObj);
		}

		// setupAds must follow inflation because it looks up the ad view inside mView.
		initContent();
		setupAds();
		// The share, play and quick-action handlers do nothing until this flag is true.
		initialized = true;
		return mView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The premium flag is checked again once the view exists. When it is set, the ad view is
		// hidden even if setupAds had shown it.
		if(billingViewModel.isPremiumAsync()){
			hideAds();
		}
	}

	/**
	 * Asks the handler for the verse of todaysDate in the stored picker position, defaulting to 0.
	 * Any exception is only printed, which leaves the cached verse on screen.
	 */
	protected void initContent() {
		try {
			Preferences.getString(requireActivity(),"lastupdate.json");
			// The handler's listener is set anew before each request here, in choosedate and in
			// updateDailyVerse, and each one routes the result to setDailyVerseViews.
			mDailyverseHandler.setListener(new DailyVerseHandler.iDailyVerse() {
				@Override
				public void onGetDailyVerse(DailyVerse dailyVerse) {
					setDailyVerseViews(dailyVerse);
				}
			});
			int version = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY,ESV_DAILY_VERSION);
			mDailyverseHandler.getDailyVerse(todaysDate,version);
		}catch(Exception x) {
			x.printStackTrace();
		}
	}

	private void setDailyVerseViews(DailyVerse dv){
		this.mTodayVerseObj = dv;
		if(dv != null && dv.mVerses != null) {
			StringBuilder sb = new StringBuilder();
			for (DailyVerse.Verse verse:dv.mVerses) {
				sb.append(String.valueOf(verse.mVerseNum));
				sb.append(". ");
				sb.append(verse.mText);
				sb.append(" ");
			}
			mVerseContentTextView.setText("");
			// The title sits in an h1 heading inside the same text view as the verses.
			// Html.fromHtml also interprets any tags inside the title or verse text.
			String html = "<h1>" + dv.mTitle + "</h1>" + sb.toString();
			mVerseContentTextView.setText(Html.fromHtml(html));
			mVerseTranslationTextView.setText(dv.mTranslation);
			if(selectedVersion == RVR_DAILY_VERSION){
				mCopyrightTextView.setVisibility(View.VISIBLE);
			}else{
				mCopyrightTextView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Must run after mView is inflated. It also records the starting text sizes in pixels, which
	 * zoomText then adjusts.
	 */
	private void initViews() {
		mVerseTitleTextView = (TextView) mView.findViewById(R.id.verse_title_textview);
		mVerseContentTextView = (TextView) mView.findViewById(R.id.verse_content_textview);
		mVerseTranslationTextView = (TextView) mView.findViewById(R.id.verse_translation_textview);
		mCopyrightTextView = (TextView) mView.findViewById(R.id.copyright_textView);
		contentTextSize = mVerseContentTextView.getTextSize();	
		titleTextSize = mVerseTitleTextView.getTextSize();

		// A long press copies the content view's full text, title included. Returning false leaves
		// the long-click unconsumed.
		mVerseContentTextView.setOnLongClickListener(v -> {
			((ClipboardManager)mContext
					.getSystemService(Context.CLIPBOARD_SERVICE))
					.setText(mVerseContentTextView.getText());
			Toast.makeText(mContext, "Text copied to clipboard",
					Toast.LENGTH_SHORT).show();
			return false;
		});

		mDailyVerseContentLayout = (ScrollView) mView.findViewById(R.id.daily_verse_content_layout);
		// Any touch on the scroll view reveals the toolbar. Returning false lets the scroll view
		// still handle the touch.
		mDailyVerseContentLayout.setOnTouchListener((v, event) -> {
			showToolbar();
			return false;
		});
		mDailyVerseToolbar = (CoordinatorLayout) mView.findViewById(R.id.daily_verse_toolbar);
		mFacebookShare = (ImageView) mView.findViewById(R.id.fb_imageView);
		mFacebookShare.setOnClickListener(v -> {
			int version = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, ESV_DAILY_VERSION);
			// The stored Facebook URL carries the page to share in its "link" query parameter.
			// That inner URL is what is posted, with mShareText as the quote.
			String url = mTodayVerseObj.mFacebookShareUrl;
			Uri uri = Uri.parse(url);
			url = uri.getQueryParameter("link");
			// The dialog opens only if the SDK reports it can show link content. The analytics
			// event is logged either way.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent content = new ShareLinkContent.Builder().setQuote(mTodayVerseObj.mShareText).setContentUrl(Uri.parse(url)).build();
				shareDialog.show(content);
			}
			if (mAnalytics != null) {
				mAnalytics.logEvent("DailyVerse_Share_Facebook", Util.getBundle());
			}
		});
		mTwitterShare = (ImageView) mView.findViewById(R.id.tw_imageView);
		mTwitterShare.setOnClickListener(v -> {
			// Util.parseTwitterUrl derives the target URL, and ACTION_VIEW lets whichever app
			// handles it open it.
			String url = Util.parseTwitterUrl(mTodayVerseObj.mTwitterShareUrl);
			Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(twitterIntent);
			if (mAnalytics != null) {
				mAnalytics.logEvent("DailyVerse_Share_Twitter", Util.getBundle());
			}
		});
		pbar = (ProgressBar) mView.findViewById(R.id.pBar);
		seekbar = (SeekBar) mView.findViewById(R.id.progressbar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(dailyPlayer!=null){
					try{
						dailyPlayer.seekTo(seekBar.getProgress());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar,
										  int progress, boolean fromUser) {

			}
		});
		playBtn = (Button) mView.findViewById(R.id.playBtn);
		playBtn.setOnClickListener(v -> {
			// When offline, a Snackbar explains instead. When online but not yet initialized or
			// not ready for play, the tap is ignored.
			if(ConnectionHelper.isNetworkAvailable(getActivity())) {
				if ((initialized==true)&&(readyForPlay)) {
					if (isPlaying) {
						try {
							// On pause, the button returns to Play and both the spinner and the
							// seek bar are hidden.
							dailyPlayer.pause(false);
							playBtn.setText(R.string.play);
							isPlaying = false;
							pbar.setVisibility(View.GONE);
							seekbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (mAnalytics != null) {
							mAnalytics.logEvent("DailyVerse_Play", Util.getBundle());
						}
						// The URL is wrapped in a one-element final array because play takes an
						// array and the thread below reads it. With no player or a null URL,
						// nothing happens and the flags stay as they were.
						final String[] urls = {mTodayVerseObj.mAudioUrl};
						if (dailyPlayer != null && urls[0] != null) {

							try {
								Toast.makeText(getActivity(),
										"Please wait while audio starts",
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The flags are set on the tap, before the thread starts, so that
							// further taps during startup are ignored and the next tap pauses.
							readyForPlay = false;
							isPlaying = true;
							// play runs off the main thread. The button text is changed through
							// post so the view is touched on its own thread.
							new Thread() {
								public void run() {
									try {
										dailyPlayer.play(urls, currentPlayDetails);
										playBtn.post(new Runnable() {
											public void run() {
												playBtn.setText(R.string.stop);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
										// The start failed: the controls go back to Play and say so.
										readyForPlay = true;
										isPlaying = false;
										// The error UI is posted to the handler rather than run
										// from this worker thread.
										handler.post(() -> onErrorPlayer());
									}
								}
							}.start();
						}
					}
				}
			}else{
				Snackbar.make(mView.findViewById(R.id.daily_verse_content_layout),
						getString(R.string.offline_playback_msg),
						Snackbar.LENGTH_LONG)
						.show();
			}
		});
		
		Button shareBtn = (Button) mView.findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(v -> {
			// Sharing is gated on initialization, like the other actions.
			if(initialized == true){
				if (mAnalytics != null) {
					mAnalytics.logEvent("DailyVerse_Share", Util.getBundle());
				}
				shareAction();
			}
		});

		// Each tap changes both text sizes by one 5 px step.
		mZoomInButton = (FloatingActionButton) mView.findViewById(R.id.fab_zoom_in_button);
		mZoomInButton.setOnClickListener(v -> zoomText(ZOOM_IN));

		mZoomOutButton = (FloatingActionButton) mView.findViewById(R.id.fab_zoom_out_button);
		mZoomOutButton.setOnClickListener(v -> zoomText(ZOOM_OUT));
		initActionButtons();	
	}

	/**
	 * Builds two popups: one anchored on the save button with four actions, and one on the donate
	 * button with one action.
	 */
	private void initActionButtons() {
		final ImageButton quickActionButton = (ImageButton)mView.findViewById(R.id.saveBtn);
		// Items are cleared and re-added on each tap, so repeated taps do not stack duplicates.
		quickActionButton.setOnClickListener(v -> {
			if(initialized == true){
				mQuickAction.clearActions();
				mQuickAction.addActionItem(saveAction);
				mQuickAction.addActionItem(versionAction);
				mQuickAction.addActionItem(chapterAction);
				mQuickAction.addActionItem(indexAction);
				mQuickAction.setAnimStyle(4);
				mQuickAction.show();
			}
		});
		
		// Creating the popup after setting the listener is fine, since the listener only runs on a
		// tap.
		mQuickAction = new QuickAction(quickActionButton);
			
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
			
		saveAction.setOnClickListener(v -> {
			if(initialized == true){
				saveData();
			}
			mQuickAction.dismiss();
			Map<String,String> params = new HashMap<String,String>();
			params.put("Source", "DailyVerse");
			if (mAnalytics != null) {
				mAnalytics.logEvent("DailyVerse_Save", Util.getBundle());
			}
		});

		versionAction.setOnClickListener(v -> {
			if(initialized == true){
				// Passing false persists the choice as the default version and requests a backup.
				chooseDailyVersion(false);
			}
			mQuickAction.dismiss();
			if (mAnalytics != null) {
				mAnalytics.logEvent("DailyVerse_Index", Util.getBundle());
			}
		});
		
		chapterAction.setOnClickListener(v -> {
			if(initialized == true){
				// Opening the chapter needs a network connection. When offline, only a toast is
				// shown.
				if(ConnectionHelper.isNetworkAvailable(getActivity())) {
					showChapter();
				}else{
					Toast.makeText(getActivity(), R.string.offline_msg,
							Toast.LENGTH_LONG)
							.show();
				}
			}
			mQuickAction.dismiss();
			Map<String,String> params = new HashMap<String,String>();
			params.put("Source", "DailyVerse");
			if (mAnalytics != null) {
				mAnalytics.logEvent("DailyVerse_Chapter", Util.getBundle());
			}
		});

		indexAction.setOnClickListener(v -> {
			if(initialized == true){
				if(ConnectionHelper.isNetworkAvailable(getActivity())) {
					// The index opens ChapterActivity with only the version code, without a book
					// or chapter.
					Intent i = new Intent(getActivity(), ChapterActivity.class);
					i.putExtra("bellanix.dailybible.dailybible_chapter.version_extra", selectedVersion);
					startActivity(i);
				}else{
					Toast.makeText(getActivity(), R.string.offline_msg,
							Toast.LENGTH_LONG)
							.show();
				}
			}
			mQuickAction.dismiss();
			if (mAnalytics != null) {
				mAnalytics.logEvent("DailyVerse_Index", Util.getBundle());
			}
		});

		//SupportQuickAction
		mSuppQuickAction = new QuickAction(mView.findViewById(R.id.donBtn));
		donateAction = new ActionItem();
		donateAction.setTitle("Donate");
		donateAction.setIcon(getResources().getDrawable(R.drawable.donate));
		donateAction.setOnClickListener((view) -> {
			// Util.launchSupport lets the user choose a SKU. The chosen SKU starts the billing
			// flow on the host activity.
			Util.launchSupport(getActivity(),
					new PurchaseResponse(){
						@Override
						public void onSkuSelected(String sku) {
							Log.d("TEST_BILLING",sku);
							billingViewModel.launchBillingFlow(requireActivity(),sku);
						}
					});
			mSuppQuickAction.dismiss();
		});
		mSuppQuickAction.setAnimStyle(4);
		// Like the save popup, the donate popup is rebuilt on every tap.
		mView.findViewById(R.id.donBtn).setOnClickListener(v -> {
			mSuppQuickAction.clearActions();
			mSuppQuickAction.addActionItem(donateAction);
			mSuppQuickAction.show();
		});

	}

	 /**
	  * Opens a date picker set to today. It accepts dates from 2010 up to today and loads the
	  * verse for the chosen date in the stored version.
	  */
	 public void choosedate() {
	   Calendar cal = Calendar.getInstance();
	   int todayYear = cal.get(Calendar.YEAR);
	   int todayMonth = cal.get(Calendar.MONTH);
	   int todayDay = cal.get(Calendar.DAY_OF_MONTH);
	   int iniYear = cal.get(Calendar.YEAR);
	   int iniMonth = cal.get(Calendar.MONTH);
	   int iniDay = cal.get(Calendar.DAY_OF_MONTH);
	   DatePickerDialog dpd = new DatePickerDialog(getActivity(),
			   new DatePickerDialog.OnDateSetListener() {
				   @Override
				   public void onDateSet(DatePicker view, 
					   int year, int monthOfYear, int dayOfMonth) {
					   // Months are 0-based here, as in Calendar. For example, when today is day 5
					   // of the current month, picking day 6 of that month fails the last test and
					   // shows the "not available" toast.
					   if ((year < 2010) || (year > todayYear)
							   || ((year == todayYear) && (monthOfYear > todayMonth))
							   || ((year == todayYear) && (monthOfYear == todayMonth)
							   && (dayOfMonth > todayDay))) {
						   try {
							   Toast.makeText(getActivity(), R.string.notavailable,
									   Toast.LENGTH_LONG)
									   .show();
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
						   return;
					   } else {
						   chosenDay = dayOfMonth;
						   chosenMonth = monthOfYear;
						   chosenYear = year;
						   // dateMode is false only when today itself is picked. Every accepted
						   // date sets mode to 50.
						   if (year == todayYear && monthOfYear == todayMonth && dayOfMonth == todayDay) {
							   mode = 50;
							   dateMode = false;
						   } else {
							   dateMode = true;
							   mode = 50;
						   }

						   // Builds a zero-padded yyyy-MM-dd string. Month index 2 and day 7
						   // become "03" and "07", giving "-03-07" after the year.
						   String fmonthOfYear = String.valueOf(monthOfYear + 1);
						   String fdayOfMonth = String.valueOf(dayOfMonth);
						   if (fmonthOfYear.length() == 1) {
							   fmonthOfYear = "0" + (monthOfYear + 1);
						   }
						   if (fdayOfMonth.length() == 1) {
							   fdayOfMonth = "0" + dayOfMonth;
						   }
						   String formatedDate  = year + "-" + fmonthOfYear +"-"+ fdayOfMonth;
						   // Only the date changes here. The version is the stored picker
						   // position, defaulting to 0.
						   int pos = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, ESV_DAILY_VERSION);
						   selectedDate = formatedDate;
						   mDailyverseHandler.setListener(new DailyVerseHandler.iDailyVerse() {
							   @Override
							   public void onGetDailyVerse(DailyVerse dailyVerse) {
								   setDailyVerseViews(dailyVerse);
							   }
						   }).getDailyVerse(formatedDate, pos);
					   }
					   return;
				   }
	   }, iniYear, iniMonth, iniDay);
	   dpd.show();
	}
	
	/**
	 * A single-choice list preselects the stored position. With temporarychange false, the pick is
	 * saved, backed up and mapped to a version code; with true, only the shown verse changes. Both
	 * callers in this class pass false.
	 */
	private void chooseDailyVersion(final boolean temporarychange) {
		AlertDialog.Builder build =	new AlertDialog.Builder(getActivity());
		build.setTitle(temporarychange?"Switch Verse to":"DailyVerse Version").setCancelable(true);
		int selected = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, ESV_DAILY_VERSION);
		
		build.setSingleChoiceItems(Util.versionsNames, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if(!temporarychange) {
							SharedPreferences.Editor edit = pref.edit();
							edit.putInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, item);
							// commit writes synchronously, so the backup request that follows sees
							// the new value.
							edit.commit();
							Backup.requestBackup(getActivity());
							setGlobalSelectedVersion(item);
						}
						dialog.cancel();

						updateDailyVerse(item,temporarychange);
						// versionsLabels is indexed by the same picker position as versionsNames.
						mAnalytics.logEvent(
									"bible_version_"+Util.versionsLabels[item],
										Util.getBundle());
					}
		});
	
		AlertDialog alert = build.create();
		alert.show();
	}

	/**
	 * Maps a picker position to a version code. For example, position 0 gives 6 and position 5
	 * gives 0. A position outside 0 to 6 leaves selectedVersion as it was, but that value is still
	 * saved.
	 */
	private void setGlobalSelectedVersion(int item) {
		switch(item){
			case 0:
				selectedVersion = RVR_DAILY_VERSION;
				break;
			case 1:
				selectedVersion = NAS_DAILY_VERSION;
				break;
			case 2:
				selectedVersion = ASV_DAILY_VERSION;
				break;
			case 3:
				selectedVersion = KJV_DAILY_VERSION;
				break;
			case 4:
				selectedVersion = NKJV_DAILY_VERSION;
				break;
			case 5:
				selectedVersion = ESV_DAILY_VERSION;
				break;
			case 6:
				selectedVersion = NVI_DAILY_VERSION;
		}

		SharedPreferences.Editor editor = pref.edit();
		// The code is written to two stores: the "version" key in pref, and the chapter
		// version-extra key through Preferences.
		editor.putInt("version",selectedVersion);
		Preferences.saveInteger(mContext,"bellanix.dailybible.dailybible_chapter.version_extra",selectedVersion);
		editor.commit();
		Backup.requestBackup(getActivity());
	}

	/**
	 * Records the position and resets todaysDate to Util.getDate(). A version change therefore
	 * loads today's verse, even after another date was picked.
	 */
	private void updateDailyVerse(int position, final boolean temporarychange) {
		try {
			Toast.makeText(getActivity(), temporarychange?
					"Switching todays version":"Updating DailyVerse Version", Toast.LENGTH_LONG)
				.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		currentVersionShown = position;
		todaysDate = Util.getDate();
		mDailyverseHandler.setListener(new DailyVerseHandler.iDailyVerse() {
			@Override
			public void onGetDailyVerse(DailyVerse dailyVerse) {
				setDailyVerseViews(dailyVerse);
			}
		}).getDailyVerse(todaysDate, position);
	}
	
	public void shareAction() {
		// The title plus translation is the attribution passed as the second argument to the quote
		// format.
		String title = mTodayVerseObj.mTitle +" "+ mTodayVerseObj.mTranslation;
		String shareText = mTodayVerseObj.mTitle+"\n\n";

		shareText += String.format(getString(R.string.dailyverse_quote_format),
								mTodayVerseObj.mShareText,
								title)+"\n";

		shareText += mTodayVerseObj.mShareUrl;

		// The text sent reads "Title", a blank line, the formatted quote, then the share URL. The
		// chooser has no title.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		shareIntent.putExtra(Intent.EXTRA_TITLE, mTodayVerseObj.mTitle);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, null));
	}
	
	/**
	 * Each step changes both sizes by 5 px. For example, a 40 px title becomes 45 px after zoom
	 * in. Zoom out stops before either size would reach zero.
	 */
	@SuppressWarnings("deprecation")
	private void zoomText(int action_type) {
		if(action_type == ZOOM_IN) {
			titleTextSize = titleTextSize + 5;
			contentTextSize = contentTextSize + 5;
		}else if(action_type == ZOOM_OUT && titleTextSize > 5 && contentTextSize > 5) {
			titleTextSize = titleTextSize - 5;
			contentTextSize = contentTextSize - 5;
		}
		mVerseTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		mVerseContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
	}

	/**
	 * Saves a verse to Room off the main thread. A result of -1 means nothing was saved, so no
	 * Snackbar is shown; nor is one once the view has been collected.
	 */
	private static class SaveVerseDataAsync extends AsyncTask<JsdVerse,Void,Long> {

		private WeakReference<View> weakView;
		private JsdVerseDao verseDao;
		private String title;

		public SaveVerseDataAsync(JsdVerseDao verseDao, View v){
			this.verseDao = verseDao;
			weakView = new WeakReference<View>(v);
		}

		@Override
		protected Long doInBackground(JsdVerse... jsdVerses) {
			JsdVerse verse = jsdVerses[0];
			long id = -1;
			if(verse != null) {
				id = verseDao.saveVerse(verse);
				title = verse.getTitle();
			}
			return id;
		}

		@Override
		protected void onPostExecute(Long id) {
			View view = weakView.get();
			if(id.longValue() != -1 && view != null){
				String message = title+" Saved";
				Snackbar.make(view,
						message,
						Snackbar.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * The toolbar is revealed only when it is hidden, and each reveal schedules one hide after
	 * 5000 ms. Touches while it is visible schedule nothing.
	 */
	private void showToolbar() {
		if(mDailyVerseToolbar.getVisibility() == View.GONE) {
			mDailyVerseToolbar.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					mDailyVerseToolbar.setVisibility(View.GONE);
				}
			}, 5000);
		}
	}
	
	/**
	 * Uses the cached JSON when no verse object is held. It then opens ChapterActivity with the
	 * book code, chapter and version code.
	 */
	private void showChapter() {
		DailyVerse verse = mTodayVerseObj;
		if(verse == null) {
			String json = Preferences.getString(requireActivity(),"dailybible.verse.json");
			Gson gson = new Gson();
			verse = gson.fromJson(json, DailyVerse.class);
		}
		if(verse != null) {
			String title = verse.mBook + " " + verse.mChapter;

			Intent chapterIntent = new Intent(getActivity(), ChapterActivity.class);
			chapterIntent.putExtra("bellanix.dailybible.dailybible_chapter.book_extra", verse.mBookCode);
			chapterIntent.putExtra("bellanix.dailybible.dailybible_chapter.chapter_extra", verse.mChapter);
			chapterIntent.putExtra("bellanix.dailybible.dailybible_chapter.version_extra", selectedVersion);
			startActivity(chapterIntent);
		}
	}
	
	/**
	 * What is stored is the cached JSON string, typed "json". The title comes from the displayed
	 * verse when there is one, otherwise from parsing that JSON.
	 */
	protected void saveData() {
		if(getActivity() != null) {
			String json = Preferences.getString(getActivity(), "dailybible.verse.json");
			if (json != null && !json.isEmpty()) {

				String title = mTodayVerseObj == null
						? new Gson().fromJson(json,DailyVerse.class).mTitle
						: mTodayVerseObj.mTitle;

				JsdVerse jsdVerse = new JsdVerse();
				jsdVerse.setTitle(title);
				jsdVerse.setData(json);
				jsdVerse.setDataType("json");

				// The content scroll view is the Snackbar's anchor. It is held only weakly by the
				// task.
				new SaveVerseDataAsync(verseDao, mView.findViewById(R.id.daily_verse_content_layout))
						.execute(new JsdVerse[]{jsdVerse});
			}
		}
	}
	
	@Override
	public void onStartPlayer(int totalDuration) {
		try {
			if (pbar != null) {
				pbar.setVisibility(View.GONE);
			}
			if (seekbar != null) {
				seekbar.setVisibility(View.VISIBLE);
				seekbar.setMax(totalDuration);
				seekbar.setProgress(0);
			}
			if (playBtn != null) {
				playBtn.setText(R.string.stop);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onProgressPlayer(int position, int duration) {
		try {
			if (seekbar != null) {
				seekbar.setProgress(position);
			}
			if (playBtn != null) {
				playBtn.setText(R.string.stop);
			}
		}catch (Exception e){
			e.printStackTrace();;
		}
	}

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
			Toast.makeText(getActivity(),
					"Unable to play.\nPlease try later",
					Toast.LENGTH_LONG)
					.show();
		}catch (NullPointerException ne){
			ne.printStackTrace();
		}
	}

	@Override
	public void onFinishPlayer() {

	}

	@Override
	public void onPrefetchPlayer() {

	}
	
	@Override
	public void onServiceConnectedServiceConnection(ComponentName name,IBinder service) {
		try {
			if (playBtn != null) {
				playBtn.setText(R.string.stop);
			}
			if (seekbar != null) {
				seekbar.setMax(dailyPlayer.getDuration());
				seekbar.setProgress(dailyPlayer.getProgress());
				seekbar.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onHandleMessageAudioHandler(Message msg) {
		try {
			if (playBtn != null) {
				playBtn.setText(R.string.play);
			}
			if (seekbar != null) {
				seekbar.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();;
		}
	}
	
	@Override
	public void displayInterstitial() {
		if (!billingViewModel.isPremiumAsync() &&
				Interstitial.activityCount(mContext) > 5) {
			Intent adIntent = new Intent(mContext,
					AdsActivity.class);
			adIntent.putExtra(AdsActivity.AD_UNIT_EXTRA,
					mContext.getString(R.string.interstitial_main_unit_id));
			Interstitial.resetActivityCount(mContext);
			mContext.startActivity(adIntent);
		}
	}

	@Override
	public void hideAds() {
		if(adView != null) {
			adView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setupAds() {
		if (!billingViewModel.isPremiumAsync()) {
			adView = (SalemAdsView) mView.findViewById(R.id.adViewDailyVerse);
			if(adView != null) {
				adView.setVisibility(View.VISIBLE);
			}
		} else {
			cleanAdsLayouts();
		}
	}

	@Override
	public void resumeAds() {
		if (!billingViewModel.isPremiumAsync()) {
			if (adView != null) {
				adView.resume();
			}
		}
	}
	
	@Override
	public void pauseAds() {
		if (!billingViewModel.isPremiumAsync()) {
			if (adView != null) {
				adView.pause();
			}
		}
	}
	
	@Override
	public void destroyAds() {
		if (!billingViewModel.isPremiumAsync()) {
			if (adView != null) {
				adView.destroy();
			}
		}

	}
	
	@Override
	public void cleanAdsLayouts() {
		if(mDailyVerseContentLayout != null) {
			try {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
						mDailyVerseContentLayout.getLayoutParams();
				lp.bottomMargin = 0;
				mDailyVerseContentLayout.setLayoutParams(lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			if (dailyPlayer != null && dailyPlayer.isPlaying()) {
				isPlaying = true;
				if (playBtn != null) {
					playBtn.setText(R.string.stop);
				}
				if (seekbar != null) {
					seekbar.setIndeterminate(false);
					seekbar.setMax(dailyPlayer.getDuration());
					seekbar.setProgress(dailyPlayer.getProgress());
					seekbar.setVisibility(View.VISIBLE);
				}
			}else {
				isPlaying = false;
				if (playBtn != null) {
					playBtn.setText(R.string.play);
				}
				if (seekbar != null) {
					seekbar.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Ads resume after the fragment resumes and pause before it pauses.
		resumeAds();
	}

	@Override
	public void onPause() {
		pauseAds();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Ad teardown is wrapped so that super.onDestroy still runs if it throws.
		try {
			destroyAds();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.daily_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Routes the menu items to the reminder time, version, date and share actions. It always
		// returns the superclass result.
		int itemId = item.getItemId();
		if (itemId == R.id.menu_notification) {
			showTimeOption();
		} else if (itemId == R.id.menu_bible_version) {
			chooseDailyVersion(false);
		} else if (itemId == R.id.menu_choose_date) {
			choosedate();
		} else if (itemId == R.id.menu_action_share) {
			shareAction();
		}
		return super.onOptionsItemSelected(item);
	}
}
