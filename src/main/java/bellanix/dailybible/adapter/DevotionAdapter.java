/*
 * Adapts a mixed list of devotion entries, ad slots and setting entries to a RecyclerView,
 * choosing the layout and holder from each item's list item type. onCreateViewHolder maps the
 * three type constants to holders, and onBindViewHolder hands the item to that holder's bindType,
 * which casts it to its own model class. Devotion and setting rows pass row taps on to the
 * ActionListener their item carries, while ad rows only make the ad view visible.
 */
package bellanix.dailybible.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerex.ads.SalemAdsView;

import java.util.List;

import bellanix.dailybible.R;
import bellanix.dailybible.model.DevotionItem;
import bellanix.dailybible.model.DevotionListItem;
import bellanix.dailybible.model.SettingItem;

public class DevotionAdapter extends RecyclerView.Adapter<DevotionAdapter.ViewHolder> {
	public Context mContext;
	public List<DevotionListItem> mItems;

	public DevotionAdapter(Context context, List<DevotionListItem> items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder vh = null;
		// Any view type other than the three constants leaves vh null, and that null is what gets
		// returned.
		switch (viewType) {
			case DevotionListItem.TYPE_DEVOTION: {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.devotion_list_item, parent, false);
				vh = new DevotionViewHolder(v);
				break;
			}
			case DevotionListItem.TYPE_AD: {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.devotion_ad_list_item, parent, false);
				vh = new AdViewHolder(v);
				break;
			}
			case DevotionListItem.TYPE_SETTING: {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.devotion_setting_list_item, parent, false);
				vh = new SettingViewHolder(v);
				break;
			}
		}
		return vh;
	}

	@Override
	public int getItemViewType(int position) {
		// onCreateViewHolder switches on this value, so each item's type must match the class its
		// holder casts to; for example, an item reporting TYPE_SETTING must be a SettingItem, or
		// the cast in bindType throws ClassCastException.
		return mItems.get(position).getListItemType();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.bindType(mItems.get(position));
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	public abstract class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}

		public abstract void bindType(DevotionListItem type);
	}

	public class DevotionViewHolder extends ViewHolder {

		public TextView text;
		public TextView about;

		public DevotionViewHolder(View view) {
			super(view);
			text = view.findViewById(R.id.devotion_text);
			about = view.findViewById(R.id.devotion_about);

		}

		@Override
		public void bindType(DevotionListItem type) {
			DevotionItem item = (DevotionItem) type;
			text.setText(item.getText());
			about.setText(item.getAbout());
			// Each bind replaces the row's click listener, and the lambda looks up the item only
			// when tapped, so a recycled row acts for the item it shows now.
			itemView.setOnClickListener(view -> actionClicked());

		}

		private void setSettingsRow() {
			RelativeLayout.LayoutParams textP = (RelativeLayout.LayoutParams) text.getLayoutParams();
			textP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			text.setLayoutParams(textP);
			text.setTextColor(0xFF37B70A);

			RelativeLayout.LayoutParams aboutP = (RelativeLayout.LayoutParams) about.getLayoutParams();
			aboutP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			about.setLayoutParams(aboutP);
			about.setTextColor(Color.BLACK);

		}

		private void actionClicked() {
			try {
				// The item is read by the adapter position at tap time; NO_POSITION (-1) makes get
				// throw IndexOutOfBoundsException, which is caught and printed, so the tap does
				// nothing.
				DevotionItem item = (DevotionItem) mItems.get(getAdapterPosition());
				if (item != null) {
					DevotionAdapter.ActionListener listener = item.getListener();
					if (listener != null) {
						listener.onClick();
					}
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

	}

	public class AdViewHolder extends ViewHolder {

		public SalemAdsView adView;

		public AdViewHolder(View view) {
			super(view);
			adView = view.findViewById(R.id.adView);

		}

		@Override
		public void bindType(DevotionListItem type) {
			// The item is not used; the ad view comes from the inflated layout and is only made
			// visible.
			if (adView != null) {
				adView.setVisibility(View.VISIBLE);
			}
		}

	}

	public class SettingViewHolder extends ViewHolder {

		public TextView text;
		public TextView about;

		public SettingViewHolder(View view) {
			super(view);
			text = view.findViewById(R.id.devotion_text);
			about = view.findViewById(R.id.devotion_about);

		}

		@Override
		public void bindType(DevotionListItem type) {
			SettingItem item = (SettingItem) type;
			text.setText(item.getText());
			about.setText(item.getAbout());
			itemView.setOnClickListener(view -> actionClicked());
		}

		private void actionClicked() {
			try {
				// Same lookup as the devotion row, but it casts to SettingItem, so the list entry
				// at this position must be one.
				SettingItem item = (SettingItem) mItems.get(getAdapterPosition());
				if (item != null) {
					DevotionAdapter.ActionListener listener = item.getListener();
					if (listener != null) {
						listener.onClick();
					}
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An item carries this callback so that tapping its row can run an action the adapter knows
	 * nothing about.
	 */
	public interface ActionListener {
		void onClick();
	}
}
