/*
 * List adapter for the share chooser: one row per app (its icon and label), or the plain name of a
 * row that has no app behind it, such as "Twitter".
 */
package bellanix.dailybible;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class AppAdapter extends ArrayAdapter<ResolverWrapper> {
	private final PackageManager pm;

	AppAdapter(Activity act, PackageManager pm, List<ResolverWrapper> apps) {
		super(act, android.R.layout.simple_list_item_1, apps);
		this.pm = pm;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		ResolverWrapper item = getItem(position);
		if (item.rInfo == null) {
			row.setText(item.name);
			row.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			row.setText(item.rInfo.loadLabel(pm));
			row.setCompoundDrawablesWithIntrinsicBounds(item.rInfo.loadIcon(pm), null, null, null);
		}
		return row;
	}
}
