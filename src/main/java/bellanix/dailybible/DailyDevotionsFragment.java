/*
 * Lists podcasts and devotions in a RecyclerView, with a settings row heading each section and an
 * ad row after every fifth item for non-premium users. getDevotions fetches a feed with Volley and
 * stores its podcasts and devotions through DevotionManager. The rows are rebuilt from LiveData
 * observers tied to the view lifecycle. The podcast observer clears the whole list, rebuilds the
 * podcast section and attaches a nested devotion observer, which replaces only devotion rows and
 * their ads. mDevotionList is shared with the adapter, so each change is followed by
 * notifyDataSetChanged.
 */
package bellanix.dailybible;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dorrerex.ads.AdsActivity;
import com.dorrerex.ads.Interstitial;
import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.dorrerex.billing_android_sdk.SalemBillingViewModel;
import com.dorrerex.billing_android_sdk.SalemBillingViewModelFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import bellanix.dailybible.adapter.DevotionAdapter;
import bellanix.dailybible.model.AdItem;
import bellanix.dailybible.model.Devotion;
import bellanix.dailybible.model.DevotionItem;
import bellanix.dailybible.model.DevotionListItem;
import bellanix.dailybible.model.DevotionRequest;
import bellanix.dailybible.model.Podcast;
import bellanix.dailybible.model.SettingItem;
import bellanix.dailybible.util.DevotionManager;

import org.json.JSONObject;

public class DailyDevotionsFragment  extends Fragment {

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private DevotionAdapter mAdapter;
	private View mView;
	/**
	 * Backing list handed to the adapter. It is changed in place, never replaced, so the adapter
	 * keeps seeing it. Row order is podcast settings, podcasts with ads, devotion settings, then
	 * devotions with ads.
	 */
	private List<DevotionListItem> mDevotionList;
	private static final int REQUEST_SETTINGS = 0;
	private static final String DIALOG_SETTINGS = "settings";
	/**
	 * Tags both a DevotionItem's type and an AdItem's owner, which lets clearDevotions pick out
	 * the devotion section alone.
	 */
	private static final int TYPE_PODCAST = 0;
	private static final int TYPE_DEVOTION = 1;
	private ImageView mOpBanner;
	private SalemBillingViewModel billingViewModel;
	/** One queue for the view's feed requests, stopped when the view is destroyed. */
	private RequestQueue mQueue;
	/** The devotions observed for the view; a podcast change replaces its observer. */
	private LiveData<List<Devotion>> mDevotions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The billing view model is scoped to this fragment and must exist before
		// displayInterstitial and the premium checks in onCreateView.
		SalemBillingViewModelFactory factory = new SalemBillingViewModelFactory(getActivity().getApplication());
		ViewModelProvider provider = new ViewModelProvider(this, factory);
		billingViewModel = provider.get(SalemBillingViewModel.class);

		setHasOptionsMenu(true);
		displayInterstitial();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_devotion, container, false);

		mRecyclerView = (RecyclerView) mView.findViewById(R.id.devotion_recycler_view);
		mRecyclerView.setHasFixedSize(false);

		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Each new view gets a fresh list, and the adapter is built around it.
		mDevotionList = new ArrayList<>();
		mAdapter = new DevotionAdapter(getActivity(),
				mDevotionList);
		mRecyclerView.setAdapter(mAdapter);

		// Starts the network fetch. getDevotions also calls updateDevotionList itself, so rows
		// from stored data appear before the response arrives.
		getDevotions();

		mOpBanner = mView.findViewById(R.id.op_banner_imageview);
		mOpBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.op_banner_app_link)));
				startActivity(intent);

				FirebaseSalemAnalytics fAnalytics = FirebaseSalemAnalytics.getInstance(getActivity());
				fAnalytics.logEvent("PodcastList_onOpenOP", Util.getBundle());
			}
		});

		// Premium status is checked once, when the view is built, to hide the banner.
		if (billingViewModel.isPremiumAsync())
			mOpBanner.setVisibility(View.GONE);

		return mView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Registers the podcast observer on the view lifecycle owner, so it stops when the view is
		// destroyed.
		updateDevotionList();
	}

	private void updateDevotionList() {

		DevotionManager.get(getActivity()).getPodcasts(false).observe(getViewLifecycleOwner(), new Observer<List<Podcast>>() {
			@Override
			public void onChanged(List<Podcast> podcasts) {

				// Clears every row, devotions included. The nested devotion observer registered
				// below adds them back.
				mDevotionList.clear();

				final SettingItem settingsPodcast = new SettingItem();
				settingsPodcast.setText("Devotional Audio Podcasts");
				settingsPodcast.setAbout("Click to customize");
				settingsPodcast.setListener(() -> {
					FragmentManager manager = getFragmentManager();
					DevotionSettingDialogFragment dialog = DevotionSettingDialogFragment.newInstance(1);
					dialog.setTargetFragment(DailyDevotionsFragment.this, REQUEST_SETTINGS);
					dialog.show(manager, DIALOG_SETTINGS);
				});
				mDevotionList.add(settingsPodcast);

				// count counts only podcast rows, not ads. With 12 podcasts and no premium, ad
				// rows follow the 5th and 10th podcast, which gives 14 rows under the settings
				// row.
				if (podcasts != null && podcasts.size() > 0){
					int count = 0;
					for ( final Podcast podcast : podcasts ) {
						DevotionItem item = new DevotionItem();
						item.setText(podcast.getPodcastName());
						item.setAbout(podcast.hostName);
						item.setType(TYPE_PODCAST);
						item.setListener(() -> {

							Intent intent = new Intent(getActivity(), DailyBiblePodcastActivity.class);
							intent.putExtra("url", podcast.getFeedUrl());
							intent.putExtra("source", podcast.getPodcastName() + " - " + podcast.getHostName());
							intent.putExtra("podcast",true);
							intent.putExtra("paid", false);
							intent.putExtra("ItemId", podcast.getId());
							intent.putExtra("devoName", podcast.getPodcastName());//adds the name of the devo

							if (getActivity() != null && null != podcast.getPodcastName()){
								// Builds the event name from the podcast name. For example,
								// "Morning Light" becomes "podcast_morning_light".
								String devoName = "podcast_"+podcast.getPodcastName().replace(" ","_").toLowerCase();
								FirebaseSalemAnalytics fanalytics = FirebaseSalemAnalytics.getInstance(getActivity());

								fanalytics.logEvent(devoName, new Bundle());
							}

							startActivity(intent);
						});
						mDevotionList.add(item);

						//check if user is a premium subscriber
						//if not load ads
						count++;
						if (count % 5 == 0 && !billingViewModel.isPremiumAsync()) {
							setAdViews(TYPE_PODCAST);
						}
					}
				}
				mAdapter.notifyDataSetChanged();

				SettingItem settings = new SettingItem();
				settings.setText("Devotions");
				settings.setAbout("Click to customize");
				settings.setListener(() -> {
					FragmentManager manager = getFragmentManager();
					DevotionSettingDialogFragment dialog = DevotionSettingDialogFragment.newInstance(2);
					dialog.setTargetFragment(DailyDevotionsFragment.this, REQUEST_SETTINGS);
					dialog.show(manager, DIALOG_SETTINGS);
				});
				mDevotionList.add(settings);

				// Nested observer tied to the view lifecycle; each podcast change replaces the
				// previous one, whose devotion rows the podcast rebuild has just cleared.
				if (mDevotions != null)
					mDevotions.removeObservers(getViewLifecycleOwner());
				mDevotions = DevotionManager.get(getActivity()).getDevotions(false);
				mDevotions.observe(getViewLifecycleOwner(), new Observer<List<Devotion>>() {
					@Override
					public void onChanged(List<Devotion> devotions) {
						// A null or empty emission leaves the current devotion rows untouched.
						if (devotions != null && devotions.size() > 0) {
							// Drops earlier devotion rows and their ads so repeated emissions
							// don't duplicate them. Podcast rows and both settings rows stay.
							clearDevotions();
							int count = 0;
							for (final Devotion devotion : devotions) {
								DevotionItem item = new DevotionItem();
								item.setText(devotion.getDevotionName());
								item.setAbout(devotion.hostName);
								item.setType(TYPE_DEVOTION);
								item.setListener(() -> {

									Intent intent = new Intent(getActivity(), DailyBiblePodcastActivity.class);
									intent.putExtra("url", devotion.getFeedUrl());
									intent.putExtra("source", devotion.getDevotionName() + " - " + devotion.getHostName());
									intent.putExtra("podcast", false);
									intent.putExtra("paid", false);
									intent.putExtra("ItemId", devotion.getId());
									intent.putExtra("devoName", devotion.getDevotionName());//adds the name of the devo

									if (getActivity() != null && null != devotion.getDevotionName()){
										// Same naming as for podcasts but prefixed "devotion_".
										// For example, "Evening Word" becomes
										// "devotion_evening_word".
										String devoName = "devotion_"+devotion.getDevotionName().replace(" ","_").toLowerCase();
										FirebaseSalemAnalytics fanalytics = FirebaseSalemAnalytics.getInstance(getActivity());

										fanalytics.logEvent(devoName, new Bundle());
									}

									startActivity(intent);
								});
								mDevotionList.add(item);

								//check if user is a premium subscriber
								//if not load ads
								count++;
								// Uses its own count over devotions, so ad positions restart at
								// the top of this section.
								if (count % 5 == 0 && !billingViewModel.isPremiumAsync()) {
									setAdViews(TYPE_DEVOTION);
								}

							}
						}
						mAdapter.notifyDataSetChanged();
					}
				});
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void setAdViews(int type) {
		//load ads only for non-premium users
		if (getActivity() != null && !billingViewModel.isPremiumAsync()){
			AdItem item = new AdItem();
			// The owner tag lets clearDevotions remove this ad along with the devotion rows.
			item.setOwner(type);
			mDevotionList.add(item);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the queue's dispatchers and drops the reference, so the next getDevotions call
		// builds a new queue.
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Items are collected first and removed afterwards, because calling remove on the list while
	 * its iterator walks it would throw ConcurrentModificationException.
	 */
	private void clearDevotions(){
		ArrayList<DevotionItem> devotionremove = new ArrayList<>();
		ArrayList<AdItem> adremove = new ArrayList<>();
		Iterator<DevotionListItem> iter = mDevotionList.iterator();
		//collect items to be removed
		while (iter.hasNext()) {
			DevotionListItem item = iter.next();
			if (item instanceof DevotionItem)
				if (((DevotionItem) item).getType() == DailyDevotionsFragment.TYPE_DEVOTION) {
					devotionremove.add((DevotionItem) item);
				}
			if (item instanceof AdItem)
				if (((AdItem) item).getOwner() == DailyDevotionsFragment.TYPE_DEVOTION)
					adremove.add((AdItem) item);
		}

		// removeAll returns true only when something was removed, so the adapter is notified only
		// after a real change.
		if(mDevotionList.removeAll(adremove))
			mAdapter.notifyDataSetChanged();
		if(mDevotionList.removeAll(devotionremove))
			mAdapter.notifyDataSetChanged();
	}

	public void getDevotions() {

		// The queue is created lazily and reused across calls. It is built on the application
		// context so it does not hold the activity.
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		String url = "https://devotions.example/devo/feed";

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Gson maps the response JSON onto DevotionRequest, which supplies both the
				// devotions and the podcasts lists.
				DevotionRequest request =  new Gson().fromJson(response.toString(), DevotionRequest.class);
				if (request != null && getActivity() != null) {
					// Stores the new lists and then rebuilds the rows, because the observers may
					// not fire before updateDevotionList runs; with the view gone there are no rows.
					DevotionManager.get(getActivity()).setDevotions(request.devotions);
					DevotionManager.get(getActivity()).setPodcasts(request.podcasts);
					if (getView() != null)
						updateDevotionList();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});


		// add it to the RequestQueue
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
				1));
		// The retry policy above sets a 10-second first timeout and one retry. A backoff
		// multiplier of 1 makes the retry wait 20 seconds. Caching is off, so each call goes to
		// the network.
		jsonRequest.setShouldCache(false);
		mQueue.add(jsonRequest);
		// Builds rows from the stored lists right away, without waiting for the response.
		updateDevotionList();
	}

	public void displayInterstitial() {
		// Shows an interstitial only for non-premium users once more than five activities have
		// been counted, that is six or more. Resetting the count means the next one needs another
		// run of activities.
		if(!billingViewModel.isPremiumAsync() && Interstitial.activityCount(getContext()) > 5) {
			Intent intent = new Intent(getContext(), AdsActivity.class);
			intent.putExtra(AdsActivity.AD_UNIT_EXTRA, getContext().getString(R.string.interstitial_main_unit_id));
			Interstitial.resetActivityCount(getContext());
			getContext().startActivity(intent);
		}
	}
}
