/*
 * newInstance stores the type argument; onCreateDialog reads it, loads the matching feeds through
 * DevotionManager, and fills the adapter's list on the first LiveData result. A type of 1 selects
 * podcasts, and any other value selects devotions. Each row's listener changes both the row and
 * the stored object, and writes only a changed value. The Done button only closes the dialog.
 */
package bellanix.dailybible;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bellanix.dailybible.adapter.DevotionSettingsAdapter;
import bellanix.dailybible.model.Devotion;
import bellanix.dailybible.model.DevotionSettingListItem;
import bellanix.dailybible.model.Podcast;
import bellanix.dailybible.util.DevotionManager;

/**
 * Lets the user choose which podcasts (type 1) or devotions (type 2) the Devotions tab lists: every
 * stored feed with a check box, and each change is written to the feed's isDefault at once.
 */
public class DevotionSettingDialogFragment extends DialogFragment {
	private static final String ARG_TYPE = "type";
	private static final int TYPE_PODCASTS = 1;

	public static DevotionSettingDialogFragment newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		DevotionSettingDialogFragment fragment = new DevotionSettingDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments is non-null only when the fragment was made through newInstance.
		boolean podcasts = getArguments().getInt(ARG_TYPE) == TYPE_PODCASTS;
		RecyclerView view = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.devotion_settings, null);
		view.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The list is empty while the dialog is built and is filled after the first load, followed
		// by notifyDataSetChanged.
		final List<DevotionSettingListItem> items = new ArrayList<>();
		final DevotionSettingsAdapter adapter = new DevotionSettingsAdapter(getActivity(), items);
		view.setAdapter(adapter);
		final DevotionManager manager = DevotionManager.get(getActivity());

		// The rows are read once and keep the stored objects, which each check then updates.
		if (podcasts) {
			final LiveData<List<Podcast>> data = manager.getPodcasts(true);
			data.observe(this, new Observer<List<Podcast>>() {
				@Override
				public void onChanged(List<Podcast> list) {
					// The observer removes itself on the first result, so the database writes made
					// by these checks do not add the rows a second time.
					data.removeObserver(this);
					for (final Podcast podcast : list) {
						final DevotionSettingListItem item = row(podcast.getPodcastName(), podcast.getHostName(), podcast.isDefault);
						item.setListener(checked -> {
							// The row's state is updated first, so it keeps the tick when it is
							// bound again.
							item.setIsChecked(checked);
							// Only a real change is written. For example, checking a feed that is
							// already default makes no update.
							if (podcast.isDefault != checked) {
								podcast.isDefault = checked;
								manager.updatePodcast(Collections.singletonList(podcast));
							}
						});
						items.add(item);
					}
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			final LiveData<List<Devotion>> data = manager.getDevotions(true);
			data.observe(this, new Observer<List<Devotion>>() {
				@Override
				public void onChanged(List<Devotion> list) {
					data.removeObserver(this);
					for (final Devotion devotion : list) {
						final DevotionSettingListItem item = row(devotion.getDevotionName(), devotion.getHostName(), devotion.isDefault);
						item.setListener(checked -> {
							item.setIsChecked(checked);
							if (devotion.isDefault != checked) {
								devotion.isDefault = checked;
								manager.updateDevotion(Collections.singletonList(devotion));
							}
						});
						items.add(item);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}

		// A null button listener still closes the dialog, because each change was saved when it
		// was made.
		return new AlertDialog.Builder(getActivity())
				.setTitle(podcasts ? R.string.devotion_settings_podcasts : R.string.devotion_settings_devotions)
				.setView(view)
				.setPositiveButton(R.string.devotion_settings_done, null)
				.create();
	}

	/**
	 * Builds one row showing the feed name, with the host as its second line.
	 */
	private static DevotionSettingListItem row(String name, String host, boolean checked) {
		DevotionSettingListItem item = new DevotionSettingListItem();
		item.setText(name);
		item.setAbout(host);
		item.setIsChecked(checked);
		return item;
	}
}
