/*
 * Shows a list of setting rows, each with a title, a description and a checkbox, and reports
 * checkbox changes to the listener held by that row's item. Every position uses one layout and one
 * holder type. Tapping anywhere on a row toggles the checkbox, so the change goes through the same
 * listener as a direct tap.
 */
package bellanix.dailybible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import bellanix.dailybible.R;
import bellanix.dailybible.model.DevotionSettingListItem;

public class DevotionSettingsAdapter extends RecyclerView.Adapter<DevotionSettingsAdapter.ViewHolder> {
	public Context mContext;
	public List<DevotionSettingListItem> mItems;

	public DevotionSettingsAdapter(Context context, List<DevotionSettingListItem> items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dev_sett_row, parent, false);
		return new SettingViewHolder(v);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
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

		public abstract void bindType(DevotionSettingListItem type);
	}

	public class SettingViewHolder extends ViewHolder {

		public TextView text;
		public TextView about;
		public CheckBox check;

		public SettingViewHolder(View view) {
			super(view);
			text = view.findViewById(R.id.devSetText);
			about = view.findViewById(R.id.devSetabout);
			check = view.findViewById(R.id.devSetChk);

		}

		@Override
		public void bindType(DevotionSettingListItem item) {
			text.setText(item.getText());
			about.setText(item.getAbout());
			// The listener is attached before setChecked, so binding a recycled row whose box
			// state differs from the item fires actionChecked with the item's stored value.
			check.setOnCheckedChangeListener((compoundButton, isChecked) -> actionChecked(isChecked));
			check.setChecked(item.isChecked());
			itemView.setOnClickListener(view -> {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			});
		}

		private void actionChecked(boolean checked) {
			try {
				// The position is read when the change happens; NO_POSITION (-1) throws
				// IndexOutOfBoundsException, which is caught, so no listener is called.
				DevotionSettingListItem item = mItems.get(getAdapterPosition());
				if (item != null) {
					DevotionSettingsAdapter.ActionListener listener = item.getListener();
					if (listener != null) {
						listener.onCheckedChanged(checked);
					}
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	public interface ActionListener {
		void onCheckedChanged(boolean checked);
	}
}
