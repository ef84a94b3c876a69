/*
 * Runs the Bible search screen. A typed, spoken or intent-supplied query goes through doSearch,
 * which asks a count endpoint for the hit total and derives a page count. performSearch then
 * fetches pages of JSON results that are appended to the list adapter, and a page reply that Gson
 * cannot read as a SearchResult is read as a single verse and shown in a child ChapterFragment
 * instead of the list. Separately, an HTML result string is shown in a WebView, its audio link
 * drives the play button, and the string is kept in preferences between resume and destroy.
 * Interstitials, the banner and its lifecycle calls are gated on the premium state from the
 * billing view model.
 */
package bellanix.dailybible;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorrerex.ads.AdsActivity;
import com.dorrerex.ads.Interstitial;
import com.dorrerex.ads.SalemAdsView;
import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.dorrerex.billing_android_sdk.SalemBillingViewModel;
import com.dorrerex.billing_android_sdk.SalemBillingViewModelFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import bellanix.dailybible.adapter.SearchAdapter;
import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.model.SearchCount;
import bellanix.dailybible.model.SearchItem;
import bellanix.dailybible.model.SearchResult;
import bellanix.dailybible.model.SearchSingleResult;
import bellanix.dailybible.util.ConnectionHelper;
import bellanix.dailybible.util.Preferences;

import org.json.JSONObject;

/**
 * Implements IDailyBible for the player and ad callbacks. It is also the key listener for the
 * search box and web view, and the click listener for the speech button.
 */
public class DailySearchFragment extends DailyBibleBaseFragment implements
	IDailyBible, View.OnKeyListener, View.OnClickListener {

	/**
	 * Preferences key under which loadSearchResult stores the HTML it shows; onResume reads it
	 * back and onDestroy writes null to it.
	 */
	public static final String DAILYBIBLE_SEARCH_RESULT_DATA = "dailyBible.search.result";
	/**
	 * Request code passed to startActivityForResult for speech input; onActivityResult ignores
	 * results carrying any other code.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * Hit count per page, used only to turn the count endpoint's total into a page count.
	 */
	private static final int RESULTS_PER_PAGE = 20;
	private SalemBillingViewModel billingViewModel;
	/**
	 * Overwritten in initViews from the update_daily preference, with this value passed as the
	 * fallback.
	 */
	private boolean updateDaily = true;
	/**
	 * Audio link taken from the HTML result by loadSearchResult; doSearch resets it to null, and
	 * searchPlay starts nothing while it is null.
	 */
	private String searchPlayURL;
    private String mSearchUrl;
	private String mSearchString;
	private String searchTitle;
	/**
	 * HTML for the web view, filled by searchRequest, the saved instance state or preferences, and
	 * rewritten by loadSearchResult with its audio block removed.
	 */
	private String searchResult;
	private ImageButton searchPlayBtn;
	/**
	 * Created on the first search and reused afterwards; the response and error handlers dismiss
	 * it.
	 */
	private ProgressDialog dialog;
    /**
     * mCurrentSearchPage is the next page performSearch will request, and requests stop once it
     * passes mSearchPages. The count response sets both, and each page request increments the
     * current page.
     */
    private int mSearchPages = 1;
	private int mCurrentSearchPage = 0;
	private AutoCompleteTextView searchText;
	public WebView searchView;
	private DailyWebView viewclient;
	private View mView;
	private ListView mSearchListView;
	private TextView mMsgSearchTextView;
	private RelativeLayout mSearchInfoLayout;
    private SwipeRefreshLayout mSearchSwipeRefresh;
	/** One queue for the search requests, stopped when the fragment is destroyed. */
	private RequestQueue mQueue;

	/**
	 * Stays null for premium users because setupAds only looks it up when not premium, so every ad
	 * method checks it first.
	 */
	private SalemAdsView adViewSearch = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scoped to this fragment; its premium check gates interstitials, the banner and the ad
		// lifecycle calls.
		billingViewModel = new ViewModelProvider(this, new SalemBillingViewModelFactory(getActivity().getApplication())).get(SalemBillingViewModel.class);
		setHasOptionsMenu(true);
		displayInterstitial();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_search, container, false);

		initViews();
		setupAds();

		// Marks the views as ready; searchPlay does nothing until this is set.
		initialized = true;

		// Only the HTML result string is restored here; the scroll fraction saved as view_y is not
		// read in this method.
		if (savedInstanceState != null) {
			searchResult = savedInstanceState.getString("searchResult");
			loadSearchResult();
		}

		if(!ConnectionHelper.isNetworkAvailable(getActivity())) {
		    Toast.makeText(getContext(), getString(R.string.offline_search_msg), Toast.LENGTH_LONG).show();
        }

		return mView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (billingViewModel.isPremiumAsync()) {
			// remove space for ad view
			hideAds();
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initViews() {
		searchText = mView.findViewById(R.id.searchBox);
		searchText.setOnKeyListener(this);

		searchView = mView.findViewById(R.id.webSearchiew);
		searchView.setOnKeyListener(this);

		viewclient = new DailyWebView(getActivity());

		searchView.setWebViewClient(viewclient);

		// search view containers
		mSearchInfoLayout = mView.findViewById(R.id.searchInfoLayout);
		// search results info textview
		mMsgSearchTextView = mView.findViewById(R.id.search_msg_textview);
		mSearchListView = mView.findViewById(R.id.searchListView);
		mSearchListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Opening a result needs the network. When the item carries a chapter, the chapter
				// link wins over the item's own link.
				if(ConnectionHelper.isNetworkAvailable(getActivity())) {
					String url;
					SearchItem searchItem = (SearchItem) adapterView.getAdapter().getItem(position);
					if(searchItem.mChapter != null) {
						url = searchItem.mChapter.href;
					} else {
						url = searchItem.mHref;
					}
					// ChapterActivity receives the link and the selected version index under the
					// same keys that loadResultFragment puts in its Bundle.
					Intent intent = new Intent(getContext(), ChapterActivity.class);
					intent.putExtra("bellanix.dailybible.dailybible_chapter.url_extra", url);
					intent.putExtra("bellanix.dailybible.dailybible_chapter.version_extra", selectedVersion);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), R.string.offline_msg, Toast.LENGTH_LONG).show();
				}
			}
		});

		mSearchListView.setOnItemLongClickListener((parent, view, position, id) -> {
			// Only one contextual action bar is allowed at a time, so a long press while one is
			// open is not consumed.
			if (mActionMode != null) {
				return false;
			}

			// Start the contextual action bar using mActionModeCallback
			mActionMode = getActivity().startActionMode(mActionModeCallback);
			// The list position is kept as the mode's tag so onActionItemClicked can look the item
			// up again in the adapter.
			try {
				mActionMode.setTag(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.setSelected(true);
			return true;
		});
		setUpWebView(searchView);
		searchView
				.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		searchView
				.loadData(
						searchInit,
						"text/html", "utf-8");

		updateDaily = pref.getBoolean("update_daily", updateDaily);
		// Set up Bible verses auto-complete
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.bible,
				android.R.layout.simple_dropdown_item_1line);

		// Suggestions come from the R.array.bible string array. While a suggestion is highlighted
		// in the dropdown, onKey lets Enter go to the dropdown instead of searching.
		searchText.setAdapter(adapter);

		searchPlayBtn = mView.findViewById(R.id.searchplay);
		searchPlayBtn.setOnClickListener(v -> searchPlay());

		ImageButton speechBtn = mView.findViewById(R.id.searchBoxBtn);
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> activities = pm
				.queryIntentActivities(new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// When no activity can handle speech recognition, the speech button is hidden and
		// disabled, though its click listener is still set below.
		if (activities.size() == 0) {
			speechBtn.setVisibility(View.GONE);
			speechBtn.setEnabled(false);
		}
		speechBtn.setOnClickListener(this);

		ImageButton searchBtn = mView.findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(v -> doSearch());
        mSearchSwipeRefresh = mView.findViewById(R.id.SearchSwipeRefresh);
        // Pull-to-refresh fetches the next result page and appends it. The spinner is cleared at
        // once rather than when the reply arrives.
        mSearchSwipeRefresh.setOnRefreshListener(() -> {
                performSearch();
                mSearchSwipeRefresh.setRefreshing(false);
            });
	}

	/**
	 * Non-null only while the contextual action bar is shown; onDestroyActionMode resets it and
	 * onResume finishes any open mode.
	 */
	private ActionMode mActionMode;

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.context_menu, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The tag set in the long-click handler is an Integer, so its string form parses back
			// to the list position.
			int index = Integer.parseInt(mode.getTag().toString());
			final SearchItem searchItem = SearchAdapter.get(getActivity()).getItem(index);
			switch (item.getItemId()) {
				case R.id.action_share:
					share(searchItem);
					mode.finish(); // Action picked, so close the CAB
					return true;
				case R.id.action_copy:
					copyText(searchItem);
					mode.finish(); // Action picked, so close the CAB
					return true;
				case R.id.action_saave:
					saveSearch(searchItem);
					mode.finish(); // Action picked, so close the CAB
					return true;
				default:
					return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
		}
	};

	public void saveSearch(SearchItem searchItem) {
		// Like the item click handler, an item without a chapter falls back to its own title.
		final String title = searchItem.mChapter != null ? searchItem.mChapter.title + ":" + searchItem.mId : searchItem.mTitle;
		// Same title-plus-text form that copyText and share build, handed to Util.saveData
		// together with the title.
		String saveText = title + '\n' + searchItem.mText;
		Util.saveData(saveText, title, getActivity());
	}

	private void searchPlay() {
		// Play and pause share one button. While playing it pauses; otherwise it starts the stored
		// audio link on a background thread so the call to play does not block the UI thread.
		if (initialized && readyForPlay) {
			if (isPlaying) {
				try {
					dailyPlayer.pause(false);
					isPlaying = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The link is captured at click time, so a later change to searchPlayURL does not
				// affect the thread started below.
				final String[] urls = {searchPlayURL};

				if (dailyPlayer != null && urls[0] != null) {
					try {
						Toast.makeText(getActivity(),
								"Please wait while audio starts",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// readyForPlay is cleared on the click, before the thread starts, so that
					// further clicks while audio starts do nothing; only a failed start sets it
					// back here.
					readyForPlay = false;
					new Thread() {
						public void run() {
							try {
								dailyPlayer.play(urls, "Verses from Search");
								handler.post(new Runnable() {
									public void run() {
									}
								});
								// Set only after play returns without throwing; a failure leaves
								// it false and makes the button usable again.
								isPlaying = true;
							} catch (Exception e) {
								e.printStackTrace();
								readyForPlay = true;
							}
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Choose a Bible version to display various options
	 */

	public void chooseVersion() {
		// The order of this list defines the version index kept in selectedVersion. That index
		// picks bibleVersionNameMapping in search URLs, and index 6, ESV here, also changes the
		// web view base URL.
		AlertDialog.Builder alertBld = new AlertDialog.Builder(getActivity());
		alertBld.setTitle("Bible Versions").setCancelable(true);
		final CharSequence[] items = {"NIV", "NASB", "ASV", "KJV", "NKJV", "RVR", "ESV"};
		alertBld.setSingleChoiceItems(items, selectedVersion,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						SharedPreferences settings = getActivity()
								.getSharedPreferences("dailybible", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						selectedVersion = item;
						// Stored as version in the dailybible preferences with commit, which
						// writes synchronously before the backup request.
						editor.putInt("version", item);
						editor.commit();
						Backup.requestBackup(getActivity());
						dialog.cancel();
						// The event name carries the chosen label; picking KJV, for example, logs
						// bible_version_KJV.
						FirebaseSalemAnalytics.getInstance(getActivity()).logEvent("bible_version_" + items[item].toString(), Util.getBundle());
					}
				});

		alertBld.create().show();
	}

	private void doSearch() {
		// Any single-verse ChapterFragment from the previous search is removed first so the list
		// area shows again.
		removeResultFragment();
		if(ConnectionHelper.isNetworkAvailable(getActivity())) {
			String searchLookupText = searchText.getText().toString();
			// An empty box still hides the keyboard, but starts no request and leaves the previous
			// results in place.
			if (searchLookupText != null && searchLookupText.length() > 0) {
				mSearchString = searchLookupText;
				// The play link belongs to the previous HTML result, so it is cleared and its
				// button hidden until loadSearchResult finds a new one.
				searchPlayURL = null;
				searchPlayBtn.setVisibility(View.GONE);
				if (dialog == null)
					dialog = ProgressDialog.show(getActivity(), "", getString(R.string.load), true);
				else
					dialog.show();
				searchTitle = searchLookupText;
				// The adapter is emptied before the count request because result pages are
				// appended, not replaced.
				cleanSearchAdapter();
				searchCountRequest(true);
				setupUi(true);
			}
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		} else {
			Toast.makeText(getContext(), getString(R.string.offline_search_msg), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetches HTML for the web view rather than JSON. The body is stored in the field and handled
	 * through handler; if it is null, the web view loads the URL itself.
	 */
	public void searchRequest(final String url) {
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						searchResult = response;

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (searchResult != null) {
									loadSearchResult();
								} else if (searchView != null) {
									searchView.loadUrl(url);
								}
								try {
									dialog.dismiss();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		int socketTimeout = 10000; // 10 seconds
		// Volley's default retry count and backoff multiplier apply on top of the 10 second
		// timeout; all three requests in this class use the same policy.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		stringRequest.setRetryPolicy(policy);
		mQueue.add(stringRequest);
	}

	/**
	 * Only the first search of a query sends the count request; with firstSearch false nothing is
	 * sent. The count decides how many pages performSearch may fetch.
	 */
	public void searchCountRequest(boolean firstSearch) {
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		String url;

		// Without a query there is nothing to count, so only the progress dialog is closed.
		if (mSearchString == null || mSearchString.isEmpty()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			return;
		}

		if (firstSearch) {
			// The bst_search_count format takes the encoded query and the version name mapped from
			// selectedVersion; love one another, for example, is sent as love+one+another.
			url = String.format(getString(R.string.bst_search_count),
					URLEncoder.encode(mSearchString), bibleVersionNameMapping[selectedVersion]);
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							SearchCount searchCount = new Gson().fromJson(response.toString(), SearchCount.class);
							if (searchCount.mPayload > 0) {
								// Page count rounds the hit count up: 45 hits at 20 per page
								// gives 3 pages, the last one holding hits 41 to 45.
								mSearchPages = (searchCount.mPayload + RESULTS_PER_PAGE - 1) / RESULTS_PER_PAGE;
								mCurrentSearchPage = 1;
							} else {
								mSearchPages = 1;
								mCurrentSearchPage = 1;
							}
	                        // Only page 1 is requested here, also for a count of 0 (its empty
	                        // page says there are no results); later pages come from refresh.
	                        performSearch();
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// A failed count shows the error message and hides the list, and no
							// page request follows.
							setErrorMessage();
						}
					}
			);
			int socketTimeout = 10000; // 10 seconds
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jsObjRequest.setRetryPolicy(policy);
			mQueue.add(jsObjRequest);
        }
	}

    /**
     * Requests the next page of JSON results; it is called after the count reply, by
     * pull-to-refresh and by the refresh menu item. Each call advances mCurrentSearchPage, so
     * repeated calls walk through pages 1 to mSearchPages and then only close the dialog.
     */
    public void performSearch() {
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        String url;

        if (mSearchString == null || mSearchString.isEmpty()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
		    return;
        }

        if (mCurrentSearchPage <= mSearchPages) {
			// The bst_search format takes the encoded query, the version name and the page number.
			// For a 3-page result, successive calls send pages 1, 2 and 3, and a fourth call falls
			// to the else branch.
			url = String.format(getString(R.string.bst_search),
					URLEncoder.encode(mSearchString),
					bibleVersionNameMapping[selectedVersion],
					mCurrentSearchPage);
			// The page counts as requested before the reply arrives, so a failed page is not
			// requested again by the next refresh.
			mCurrentSearchPage++;
            mSearchUrl = url;
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// This local SearchResult shadows the searchResult string field, so
							// JSON pages never touch the HTML kept for the web view.
							SearchResult searchResult;
							ArrayList<SearchItem> resultsList = new ArrayList<>();
							Gson gson = new Gson();
							try {
								searchResult = gson.fromJson(response.toString(), SearchResult.class);
								// A page with an empty payload shows the no-results message, which
								// hides the list even if earlier pages were already appended.
								if (searchResult != null && searchResult.mPayload.size() > 0) {
									resultsList = searchResult.mPayload;
                                    updateSearchAdapter(resultsList);
								} else {
									setNoResults();
								}

							} catch (JsonSyntaxException e) {
								// search for verse - returns a verse
								SearchSingleResult singleResult = gson.fromJson(response.toString(), SearchSingleResult.class);
								// A reply whose shape does not fit SearchResult is reread as a
								// single verse and shown in the child fragment.
								if(singleResult != null) {
									loadResultFragment(singleResult);
								}
							}

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							setErrorMessage();
						}
					}
			);
			int socketTimeout = 10000; // 10 seconds
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jsonRequest.setRetryPolicy(policy);
			mQueue.add(jsonRequest);
		} else {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Shows one verse in place of the list. The banner and the list layout are hidden, and a
	 * ChapterFragment goes into the child container with the same url and version extras that the
	 * item click sends to ChapterActivity.
	 */
	private void loadResultFragment(SearchSingleResult singleResult) {
		if(singleResult == null) {
			return;
		}
		if(adViewSearch != null) {
			adViewSearch.setVisibility(View.GONE);
		}
		LinearLayout contentLayout = mView.findViewById(R.id.search_content_layout);
		contentLayout.setVisibility(View.GONE);

		String url;
		// As for list items, a chapter link takes priority over the payload's own link.
		if(singleResult.mPayload.mChapter != null) {
			url = singleResult.mPayload.mChapter.href;
		} else {
			url = singleResult.mPayload.mHref;
		}

		Bundle chapterInfo = new Bundle();
		chapterInfo.putString(
				"bellanix.dailybible.dailybible_chapter.url_extra", url);

		chapterInfo.putInt(
				"bellanix.dailybible.dailybible_chapter.version_extra", selectedVersion);
		ChapterFragment resultFragment = new ChapterFragment();
		resultFragment.setArguments(chapterInfo);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.searchFragmentContainer, resultFragment)
				.commit();
	}

	/**
	 * Undoes loadResultFragment by removing the child ChapterFragment and showing the list layout
	 * again; it does nothing when no such fragment is present. The banner hidden there is not
	 * shown again here.
	 */
	private void removeResultFragment() {
		FragmentManager fm = getChildFragmentManager();
		Fragment chapterFragment = fm.findFragmentById(R.id.searchFragmentContainer);
		if(chapterFragment != null) {
			fm.beginTransaction().remove(chapterFragment).commit();
			LinearLayout contentLayout = mView.findViewById(R.id.search_content_layout);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends a page to the adapter returned by SearchAdapter.get, passes it the current query,
	 * then reattaches it to the list.
	 */
	private void updateSearchAdapter(ArrayList<SearchItem> resultList) {
	    SearchAdapter adapter = SearchAdapter.get(getActivity());
        adapter.setSearchTerm(mSearchString);
        adapter.add(resultList);
        adapter.notifyDataSetChanged();
        mSearchListView.setAdapter(adapter);
    }

    /**
     * Clears that same adapter so a new query starts from an empty list.
     */
    private void cleanSearchAdapter() {
		SearchAdapter adapter = SearchAdapter.get(getActivity());
		adapter.clear();
		mSearchListView.setAdapter(adapter);
    }

	/**
	 * Pulls the audio link out of the HTML, removes the audio block, then shows the rest in the
	 * web view and saves it under DAILYBIBLE_SEARCH_RESULT_DATA. An exception while cutting the
	 * string leaves searchResult as it stood at that point, and the loading and saving still run.
	 */
	private void loadSearchResult() {
		if (searchResult != null) {
			try {
				int audioIndex = searchResult
						.indexOf("<small class=\"audio\">");

				if (audioIndex != -1) {
					// get the url

					int hrefStart = searchResult.indexOf("href=\"", audioIndex);
					// The link is the text between href=" and the next quote, so href="x.mp3"
					// gives x.mp3. The search for the closing quote begins one character past the
					// link's first character.
					if (hrefStart != -1) {
						int hrefEnd = searchResult.indexOf("\"",
								hrefStart + "href=\"".length() + 1);
						if (hrefEnd != -1) {
							searchPlayURL = searchResult.substring(hrefStart
									+ "href=\"".length(), hrefEnd);
							searchPlayBtn.setVisibility(View.VISIBLE);
						}

					}

					// strip the audio block from the result
					int audioEnd = searchResult.indexOf("</small>",
							audioIndex);
					// Everything from the opening small tag through its closing tag is cut;
					// A<small class="audio">..</small>B, for example, becomes AB.
					if (audioEnd != -1) {
						searchResult = searchResult.substring(0, audioIndex)
								+ searchResult.substring(audioEnd
								+ "</small>".length());
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Relative links in the HTML resolve against this base URL; version index 6 uses the
			// other host.
			String searchBaseUrl = "http://biblestudytools.com/search/";
			if (selectedVersion == 6) {
				searchBaseUrl = "http://www.esvapi.org/";
			}

			if(searchView != null) {
                searchView.loadDataWithBaseURL(searchBaseUrl, searchResult, "text/html", "utf-8", null);
            }
			// Saved on every load, so onResume can show the last result again until onDestroy
			// writes null under this key.
			Preferences.saveString(getActivity(), DAILYBIBLE_SEARCH_RESULT_DATA, searchResult);
		}
	}

	/**
	 * The message uses the text now in the search box, which may differ from mSearchString if it
	 * was edited after searching.
	 */
	private void setNoResults() {
		String msg = getString(R.string.search_msg_no_results, searchText.getText().toString());
		mMsgSearchTextView.setText(msg);
		setupUi(false);
	}

	private void setErrorMessage() {
		mMsgSearchTextView.setText(getString(R.string.search_error_msg_default));
		setupUi(false);
	}

	/**
	 * true shows the swipe layout and list and hides the message area; false does the reverse.
	 */
	private void setupUi(boolean visible) {
		if(visible) {
			mSearchSwipeRefresh.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.VISIBLE);
			mSearchInfoLayout.setVisibility(View.GONE);
		} else {
			mSearchSwipeRefresh.setVisibility(View.GONE);
			mSearchListView.setVisibility(View.GONE);
			mSearchInfoLayout.setVisibility(View.VISIBLE);
		}
	}

	private void copyText(SearchItem searchItem) {
		if(searchItem == null) {
			return;
		}

		// A chapter titled John 3 with id 16 gives John 3:16; items without a chapter use their
		// own title. share and saveSearch build the same string.
		final String title = searchItem.mChapter != null ? searchItem.mChapter.title + ":" + searchItem.mId : searchItem.mTitle;
		String copyText = title + '\n' + searchItem.mText;

		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(title, copyText);
		try {
			clipboard.setPrimaryClip(clip);
			Toast.makeText(getActivity(), "Copied " + title, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Unabled to copy " + title, Toast.LENGTH_SHORT).show();
		}
	}

	private void share(SearchItem searchItem) {
		final String title = searchItem.mChapter != null ? searchItem.mChapter.title + ":" + searchItem.mId : searchItem.mTitle;
		String shareText = title + '\n' + searchItem.mText;
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		shareIntent.setType("text/plain");

		 // A null chooser title leaves the platform's default title in place.
		 startActivity(Intent.createChooser(shareIntent, null));
	}

	/**
	 * Inflates the same context_menu as the action mode. The share and copy actions themselves run
	 * in mActionModeCallback; onContextItemSelected below only shows toasts for them.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int index = info.position;
		final SearchItem searchItem = SearchAdapter.get(getActivity()).getItem(index);
		switch (item.getItemId()) {
			case R.id.action_share:
				Toast.makeText(getActivity(), "Share action", Toast.LENGTH_SHORT).show();
				return true;
			case R.id.action_copy:
				Toast.makeText(getActivity(), "Copy action", Toast.LENGTH_SHORT).show();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Handle the results from the voice recognition activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only speech results with RESULT_OK are handled; other request codes and cancelled
		// results go no further than super.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == getActivity().RESULT_OK) {

			final ArrayList matches = data.getStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS);
			if (matches == null || matches.size() <= 0) {
				return;
			}

			final String speechTerm = (String) matches.get(0);

			// A single match is searched at once; several matches are offered in a Do you mean?
			// list, and the chosen one is searched.
			if (matches.size() == 1) {
				searchText.setText(speechTerm);
				doSearch();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(true).setTitle("Do you mean?");
			builder.setItems(
					(CharSequence[]) matches.toArray(new String[matches.size()]),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which < 0 || which >= matches.size()) {
								return;
							}

							String term = (String) matches.get(which);
							searchText.setText(term);
							doSearch();
						}
					}
			);

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Stores the scroll position as a fraction of the content height; scrollY 300 in content 1200,
	 * for example, stores 0.25. Because the division is in floats, a content height of 0 gives
	 * infinity or NaN rather than an exception.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
		try {
			if (searchView != null) {
				// Save the relative scroll position of the search view
				float content = searchView.getContentHeight();
				float view_y = searchView.getScrollY();
				float ct_offset = view_y / content;
				outState.putFloat("view_y", ct_offset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The HTML result is saved outside the try so it is kept even if reading the scroll
		// position throws.
		outState.putString("searchResult", searchResult);
	}

	@Override
	public void displayInterstitial() {
		// disable Interstitial ads for Pro version
		if (billingViewModel.isPremiumAsync()) {
			return;
		}

		// Premium users never get here. Otherwise the full-screen ad opens once Interstitial's
		// count exceeds 5, for example at 6, and the count is reset so the next ad waits for it to
		// pass 5 again.
		int activityCount = Interstitial.activityCount(getContext());
		if (activityCount > 5) {
			Intent i = new Intent(getContext(), AdsActivity.class);
			i.putExtra(AdsActivity.AD_UNIT_EXTRA, getContext().getString(R.string.interstitial_main_unit_id));
			Interstitial.resetActivityCount(getContext());
			getContext().startActivity(i);
		}
	}

	@Override
	public void hideAds() {
		if (adViewSearch != null) {
			adViewSearch.setVisibility(View.GONE);
		}
	}

	@Override
	public void setupAds() {
		// Non-premium users get the banner looked up and shown. For premium users the banner stays
		// null, and cleanAdsLayouts drops the web view's bottom margin.
		if (!billingViewModel.isPremiumAsync()) {
			adViewSearch = (SalemAdsView) mView.findViewById(R.id.adViewSearch);

			if (adViewSearch != null) {
				adViewSearch.setVisibility(View.VISIBLE);
			}
		} else {
			cleanAdsLayouts();
		}
	}

	@Override
	public void resumeAds() {
		if (!billingViewModel.isPremiumAsync() && adViewSearch != null) {
			adViewSearch.resume();
		}
	}

	@Override
	public void pauseAds() {
		if (!billingViewModel.isPremiumAsync() && adViewSearch != null) {
			adViewSearch.pause();
		}
	}

	@Override
	public void destroyAds() {
		if (!billingViewModel.isPremiumAsync() && adViewSearch != null) {
			adViewSearch.destroy();
		}
	}

	@Override
	public void cleanAdsLayouts() {
		// The margin is set to 0 so the web view fills the space a banner would use. If the layout
		// params are not MarginLayoutParams, the cast throws and the catch absorbs it.
		if (searchView != null) {
			try {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchView.getLayoutParams();
				params.bottomMargin = 0;
				searchView.setLayoutParams(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events are handled, so each key press is acted on once.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}

		// Don't do search if we selected a word from the dropdown
		if (searchText.getListSelection() != ListView.INVALID_POSITION) {
			return false;
		}

		// ENTER, DPAD center or SEARCH will trigger search
		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			doSearch();
			return true;
		}

		// If the search box doesn't have focus, give it focus and forward
		// the event
		if (!searchText.hasFocus()) {
			searchText.requestFocus();

			try {
				char c = (char) event.getUnicodeChar();

				if (c != 0 && Character.isDefined(c)) {
					searchText.setText(Character.valueOf(c).toString());

					// Move cursor to end to make this work in all cases
					searchText.setSelection(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
		return false;
	}

	public void onStart() {
		super.onStart();
		// For passing search term from search icon
		boolean intentLaunched = false;
		Intent intent = getActivity().getIntent();

		String queryString = null;
		// A search intent fills the box and searches. A view intent searches its whole data string
		// unless its scheme is dailybible or its host matches the one checked here. Because this
		// runs in onStart, the same intent's query runs again each time the fragment starts.
		if (intent != null) {
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				queryString = intent.getStringExtra(SearchManager.QUERY);
			} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri data = intent.getData();

				if (data != null) {
					String scheme = data.getScheme();
					String host = data.getHost();
					intentLaunched = (scheme.equalsIgnoreCase("dailybible") ||
							host.equalsIgnoreCase("verses.example"));
				}

				if (!intentLaunched) {
					queryString = intent.getDataString();
				}
			}
		}
		if (queryString != null) {
			searchText.setText(queryString);
			doSearch();
		}
	}

	public void onResume() {
		super.onResume();
		// enable ads
		resumeAds();

		// Restore the last search result from preferences
		String savedSearchResult = Preferences.getString(getActivity(), DAILYBIBLE_SEARCH_RESULT_DATA);
		// A saved result wins over searchInit. Either way loadSearchResult runs and saves the
		// value back under the same key.
		if (!savedSearchResult.isEmpty()) {
			searchResult = savedSearchResult;
		} else {
			searchResult = searchInit;
		}

		loadSearchResult();
		// Any contextual action bar left open from before the pause is closed.
		if(mActionMode != null) {
			mActionMode.finish();
		}
	}

	public void onPause() {
		pauseAds();
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {

		// Ads are destroyed first, then the web view is cleared and destroyed, the request queue
		// is stopped and dropped, and the saved result is cleared so a new fragment starts from
		// searchInit.
		destroyAds();

		try {
			if (searchView != null) {
				searchView.clearHistory();
				searchView.clearCache(true);
				searchView.destroy();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}

		// Clear the saved search result
		Preferences.saveString(getActivity(), DAILYBIBLE_SEARCH_RESULT_DATA, null);
		super.onDestroy();
	}

	/**
	 * The IDailyBible player and service callbacks are left empty; this fragment tracks playback
	 * only through isPlaying and readyForPlay in searchPlay.
	 */
	@Override
	public void onHandleMessageAudioHandler(Message msg) {
	}

	@Override
	public void onPrefetchPlayer() {
	}

	@Override
	public void onStartPlayer(int duration) {
	}

	@Override
	public void onErrorPlayer() {
	}

	@Override
	public void onProgressPlayer(int position, int duration) {
	}

	@Override
	public void onFinishPlayer() {
	}

	@Override
	public void onServiceConnectedServiceConnection(ComponentName name,
	                                                IBinder service) {

	}

	@Override
	public void onClick(View v) {
		// Click handler for the speech button. It needs the network and starts free-form
		// recognition, whose result comes back in onActivityResult.
		if (ConnectionHelper.isNetworkAvailable(getActivity())) {
			try {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search from Bible");

				startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getContext(), getString(R.string.offline_search_msg), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.daily_simple_menu, menu);
		// The shared menu's date item is hidden on this screen.
		MenuItem item = menu.findItem(R.id.menu_choose_date);
		if(item != null) {
			item.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh fetches the next page as pull-to-refresh does. super is called, and its result
		// returned, even for items handled here.
		final int menuItemId = item.getItemId();
		if (menuItemId == R.id.menu_bible_version) {
			chooseVersion();
		} else if (menuItemId == R.id.menu_action_share) {
			spread();
		} else if (menuItemId == R.id.menu_action_refresh) {
			performSearch();
		}
		return super.onOptionsItemSelected(item);
	}
}
