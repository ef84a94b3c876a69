/*
 * Wraps an activity's current content in an inflated drawer layout and shows a fixed list of menu
 * entries in it. The context must be an Activity, since init casts it. Callers register callbacks
 * with setListeners and then call init, after the activity's content is in place. List clicks and
 * drawer open and close events are forwarded to the iNavigationDrawer callbacks, so those must be
 * set before the user touches the drawer.
 */
package bellanix.dailybible.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import bellanix.dailybible.R;
import bellanix.dailybible.Util;
import bellanix.dailybible.adapter.DrawerListAdapter;
import bellanix.dailybible.model.NavItem;

public class NavigationDrawer {

	/**
	 * Items are added to this list in {@link #init(Toolbar)}, after this we can add items/remove/replace one
	 */
	public ArrayList<NavItem> mNavItems = new ArrayList<>();
	public ActionBarDrawerToggle mDrawerToggle;
	public ListView mDrawerList;
	public CharSequence mDrawerTitle, mTitle;
	public DrawerLayout mDrawerLayout;
	public DrawerListAdapter adapter;
	private iNavigationDrawer mNavigationDrawerCallbacks;
	private Context mContext;
    /**
     * Holds this drawer so the anonymous toggle below can pass it to the callbacks.
     */
    private NavigationDrawer mInstance;

	public NavigationDrawer(Context context) {
		this.mContext = context;
        mInstance = this;
	}

	/**
	 * Returns this so the call can be chained with init.
	 */
	public NavigationDrawer setListeners(iNavigationDrawer navigationDrawerCallbacks){
		this.mNavigationDrawerCallbacks = navigationDrawerCallbacks;
		return this;
	}
	
	/**
	 * Each call appends the menu entries again and re-wraps the decor view, so it is meant to run
	 * once per drawer.
	 */
	public void init(Toolbar toolbar){
		this.initList(); // inits data for navigation drawer
        this.mTitle = this.mDrawerTitle = ((Activity) mContext).getTitle();
        this.mDrawerLayout = (DrawerLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.navigation_drawer, null);
        // The decor's first child is moved into the drawer's container and the drawer layout takes
        // its place. The activity's content becomes the drawer's main area. The child is removed
        // first because Android refuses to add a view that still has a parent.
        ViewGroup decor = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        View child = decor.getChildAt(0);
        decor.removeView(child);
        FrameLayout container = (FrameLayout) mDrawerLayout.findViewById(R.id.container);
        container.addView(child);
        decor.addView(mDrawerLayout);

        // The list is found through the activity, which works only because the drawer layout was
        // attached to the decor just above.
        this.mDrawerList = (ListView) ((Activity) mContext).findViewById(R.id.left_drawer);
        this.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        this.adapter = new DrawerListAdapter(mContext, mNavItems);

        this.mDrawerList.setAdapter(adapter);
        this.mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Without a toolbar, a new one not attached to any view is passed, so the toggle is still
		// built.
		if (toolbar == null)
        	toolbar = new Toolbar(mContext);


        this.mDrawerToggle = new ActionBarDrawerToggle((Activity) mContext, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                // The options menu is rebuilt for the new drawer state. Only
                // NoSuchElementException is swallowed; any other exception, including a missing
                // callback, propagates.
                try {
                    ((Activity) mContext).invalidateOptionsMenu();
                    mNavigationDrawerCallbacks.onDrawerClosed(mInstance);
                } catch (NoSuchElementException ignored) {
				}
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    ((Activity) mContext).invalidateOptionsMenu();
                    mNavigationDrawerCallbacks.onDrawerOpened(mInstance);
                } catch (NoSuchElementException ignored) {

				}
            }

        };
        // Registering the toggle routes open and close events to the overrides above.
        this.mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * The order here fixes the positions passed to onItemClick. Normally version is 0 and exit is
	 * 7. On Kindle Fire, donate and no-ads are left out, so about moves from 6 to 4 and exit to 5.
	 */
	private void initList(){
		mNavItems.add(new NavItem(mContext.getResources().getString(R.string.drawer_version)));
		mNavItems.add(new NavItem(mContext.getResources().getString(R.string.drawer_date)));
		mNavItems.add(new NavItem(mContext.getResources().getString(R.string.drawer_bookmarks)));
		mNavItems.add(new NavItem(mContext.getResources().getString(R.string.drawer_settings)));
		if (!Util.isKindleFire()) {
			mNavItems.add(new NavItem(mContext.getResources().getString(R.string.drawer_donate)));
			mNavItems.add(new NavItem(mContext.getResources().getString(R.string.drawer_no_ads)));
		}
		mNavItems.add(new NavItem(mContext.getResources().getString(R.string.drawer_about)));
		mNavItems.add(new NavItem(mContext.getResources().getString(R.string.drawer_exit)));
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The callback runs before the drawers close.
			mNavigationDrawerCallbacks.onItemClick(parent, view, position, id);
			mDrawerLayout.closeDrawers();
		}
	}
}
