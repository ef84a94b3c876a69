/*
 * Feeds the drawer's ListView from the caller's own list of NavItem objects, kept by reference
 * rather than copied, so one row is drawn per element in list order.
 */
package bellanix.dailybible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import bellanix.dailybible.model.NavItem;

/**
 * ListView adapter of the navigation drawer: one text row per item.
 */
public class DrawerListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<NavItem> mNavItems;

	public DrawerListAdapter(Context context, ArrayList<NavItem> navItems) {
		mContext = context;
		mNavItems = navItems;
	}

	@Override
	public int getCount() {
		return mNavItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mNavItems.get(position);
	}

	/**
	 * The position doubles as the row id, so an id names the same item only while the list order
	 * stays unchanged.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row is reused and only its text is reset; a new one is inflated from the
	 * platform's one-line list layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(mNavItems.get(position).mTitle);
		return view;
	}
}
