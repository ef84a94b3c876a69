/*
 * Hosts a single DailyBibleFragment in R.id.fragmentContainer and sends navigation drawer taps,
 * options menu items and incoming deep links either to methods on that fragment or to the bookmark
 * activities. onCreate attaches the fragment first, because the link handler, the drawer listener
 * and the menu handler all cast mFragment to DailyBibleFragment and read its tabHost, dHandler or
 * clipboard. Each time the drawer opens, its items are rebuilt from the fragment's current tab. A
 * tap is then dispatched by comparing the item's title with the same string resources. The drawer
 * toggle is kept in sync in onPostCreate, onConfigurationChanged and the options menu handler.
 */
package bellanix.dailybible;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import bellanix.dailybible.adapter.DrawerListAdapter;
import bellanix.dailybible.model.NavItem;
import bellanix.dailybible.util.NavigationDrawer;
import bellanix.dailybible.util.iNavigationDrawer;

public class DailyBibleActivity extends DBAbstractFragmentActivity {
    /**
     * The content fragment, which every handler here casts to DailyBibleFragment, so
     * setFragmentContent must set it before any of them run.
     */
    private Fragment mFragment;
    /**
     * Holds the drawer layout, list view, item list, adapter and toggle, which setupDrawer,
     * onResume and the menu handler all reach into directly.
     */
    private NavigationDrawer mNavigationDrawer;

    // Context
    private Context mContext;

    // Action Bar
    private ActionBar mActionBar;

    // Instance
    public static DailyBibleActivity sInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        mContext = this;
        // Points at the most recently created instance; every onCreate reassigns it.
        sInstance = this;

        // The fragment must exist before handleNewIntent, which casts it and may set its dHandler.
        // After a recreation, the fragment manager's existing instance is reused and not added a
        // second time.
        setFragmentContent();
        handleNewIntent(getIntent());

        mNavigationDrawer = new NavigationDrawer(this).setListeners(new iNavigationDrawer() {
            @Override
            public void onDrawerOpened(NavigationDrawer nav) {
                // Drawer content depends on the tab shown at the moment the drawer opens, so the
                // items are rebuilt on every open rather than once.
                int tab = ((DailyBibleFragment)mFragment).tabHost.getCurrentTab();
                setupDrawer(nav, tab);
            }

            @Override
            public void onDrawerClosed(NavigationDrawer nav) {
                // nothing needed here
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are matched by their displayed title, compared case-insensitively against
                // the same string resources setupDrawer uses. A title that matches none of them
                // does nothing.
                NavItem item = (NavItem)parent.getItemAtPosition(position);

                String title = item.mTitle;
                if (title.equalsIgnoreCase(getString(R.string.drawer_version))) {
                    ((DailyBibleFragment) mFragment).chooseVersion();
                } else if (title.equalsIgnoreCase(getString(R.string.drawer_date))) {
                    ((DailyBibleFragment) mFragment).choosedate();
                } else if (title.equalsIgnoreCase(getString(R.string.drawer_plans))) {
                    ((DailyBibleFragment) mFragment).showPlans();
                } else if (title.equalsIgnoreCase(getString(R.string.drawer_bookmarks))) {
                    // Bookmarks open in their own activity with the fragment's static paid flag.
                    // The tab extra is added only when tab 2 is showing, so the bookmark screen
                    // can start there; other tabs send no tab extra.
                    Intent intent = new Intent(DailyBibleActivity.this,BookmarkActivity.class);
                    intent.putExtra("paid", DailyBibleFragment.paid);

                    if(((DailyBibleFragment)mFragment).tabHost.getCurrentTab() ==2) {
                        intent.putExtra("tab",2);
                    }
                    startActivity(intent);
                } else if (title.equalsIgnoreCase(getString(R.string.drawer_settings))) {
                    ((DailyBibleFragment) mFragment).showSettings();
                } else if (title.equalsIgnoreCase(getString(R.string.drawer_donate))) {
                    // The callback receives the chosen sku and passes it to the fragment's
                    // dHandler, so dHandler must already be set when the callback fires.
                    Util.launchSupport(DailyBibleActivity.this, sku -> ((DailyBibleFragment) mFragment).dHandler.showSupport(sku, false));
                } else if (title.equalsIgnoreCase(getString(R.string.drawer_about))) {
                    ((DailyBibleFragment) mFragment).showAbout();
                } else if (title.equalsIgnoreCase(getString(R.string.drawer_exit))) {
                    ((DailyBibleFragment) mFragment).confirmAndExit();
                } else if (title.equalsIgnoreCase(getString(R.string.drawer_save))) {
                    Util.saveData(((DailyBibleFragment) mFragment).searchResult,
                                                ((DailyBibleFragment) mFragment).searchTitle, DailyBibleActivity.this);
                } else if (title.equalsIgnoreCase(getString(R.string.drawer_no_ads))) {
                    ((DailyBibleFragment) mFragment).removeAds();
                }
            }
        });
        mNavigationDrawer.init(null);

        // Enabling the home button makes its taps reach onOptionsItemSelected, where the drawer
        // toggle handles them first.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    /**
     * Clears and refills the shared drawer item list for the given tab, then installs a new
     * adapter over it. Tab 0 starts with the version picker, tab 1 starts with plans, and tabs 2
     * and 3 share a shorter list without version or date. Any other position leaves the list
     * empty. The no-ads entry appears only while Util.isPremiumAccount is false; for example, a
     * non-premium user on tab 0 gets eight items and a premium user gets seven.
     */
    public void setupDrawer(NavigationDrawer nav, int position) {
        nav.mNavItems.clear();
        switch (position) {
            case 0:
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_version)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_date)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_bookmarks)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_settings)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_donate)));
                if (!Util.isPremiumAccount(mContext)) {
                    nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_no_ads)));
                }
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_about)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_exit)));
                break;
            case 1:
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_plans)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_date)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_bookmarks)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_settings)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_donate)));
                if (!Util.isPremiumAccount(mContext)) {
                    nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_no_ads)));
                }
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_about)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_exit)));
                break;

            case 2:
            case 3:
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_bookmarks)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_settings)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_donate)));
                if (!Util.isPremiumAccount(mContext)) {
                    nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_no_ads)));
                }
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_about)));
                nav.mNavItems.add(new NavItem(getResources().getString(R.string.drawer_exit)));
                break;
            default:
                break;
        }

        // A fresh adapter is built on every call over the same mNavItems list and set on the
        // drawer's list view.
        nav.adapter = new DrawerListAdapter(mContext, nav.mNavItems);
        nav.mDrawerList.setAdapter(nav.adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the already running activity goes through the same deep-link
        // handling as the launch intent.
        handleNewIntent(intent);
    }

    private void setFragmentContent() {
        FragmentManager fm = getSupportFragmentManager();
        mFragment = fm.findFragmentById(R.id.fragmentContainer);
        // A new DailyBibleFragment is created and added only when the container is empty.
        // mFragment is assigned immediately, even though commit runs asynchronously.
        if (mFragment == null){
            mFragment = new DailyBibleFragment();
            fm.beginTransaction().add(R.id.fragmentContainer,mFragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always returns true here, so it is consumed and never reaches the default
        // handling; every other key falls through to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /**
     * Handles three kinds of link, tested in this order: scheme dailybible, then host
     * mydailybible.org, then scheme mydailybible. Any exception, such as a null scheme or host or
     * too few path segments, is caught and the intent is ignored.
     */
    private void handleNewIntent(Intent newIntent) {
        try {
            if(newIntent !=null) {

                Uri uri = newIntent.getData();
                if(uri !=null) {
                    String schema = uri.getScheme();
                    String host = uri.getHost();
                    if (schema.equalsIgnoreCase("dailybible")) {
                        // When a link arrives at launch, the fragment's dHandler may not exist
                        // yet, so it is obtained and initialised here before the support callback
                        // can use it.
                        if(((DailyBibleFragment) mFragment).dHandler ==null) {
                            ((DailyBibleFragment) mFragment).dHandler = DHandlerFactory.getInstance();
                            ((DailyBibleFragment) mFragment).dHandler.init(this);
                        }

                        String sku = host;
                        List<String> params = uri.getPathSegments();
                        String type = params.get(0);
                        String name = params.get(1);
                        Util.showSupport(this, sku, type, name, s -> ((DailyBibleFragment) mFragment).dHandler.showSupport(s, false));
                    } else if (host.equalsIgnoreCase("mydailybible.org")) {

                        // Web links on mydailybible.org open in BookmarkDisplayActivity with the
                        // full URL, empty metadata and paid set to true, under request code 778.
                        Intent in = new Intent(this, BookmarkDisplayActivity.class);
                        in.putExtra("url", uri.toString());
                        in.putExtra("source", "");
                        in.putExtra("title", "");
                        in.putExtra("duration", "");
                        in.putExtra("date", "");
                        in.putExtra("title", "");
                        in.putExtra("details", "");
                        in.putExtra("paid", true);
                        startActivityForResult(in, 778);
                    } else if (schema.equalsIgnoreCase("mydailybible")) {
                        if(((DailyBibleFragment) mFragment).dHandler ==null) {
                            ((DailyBibleFragment) mFragment).dHandler = DHandlerFactory.getInstance();
                            ((DailyBibleFragment) mFragment).dHandler.init(this);
                        }

                        String type = uri.getPathSegments().get(0);
                        // Only a first path segment equal to confirmation, ignoring case, marks
                        // the account premium; the drawer then omits the no-ads entry the next
                        // time it opens.
                        if (type.equalsIgnoreCase("confirmation")) {
                            Util.setPremiumAccount(mContext, true);
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    public Fragment getFragment(){
        return mFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu , menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle sees the item first, so the home button opens or closes the drawer
        // instead of running a menu action.
        if (mNavigationDrawer.mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.about:
                ((DailyBibleFragment) mFragment).showAbout();
                break;
            case R.id.bookmark:
                Intent intent = new Intent(this, BookmarkActivity.class);
                intent.putExtra("paid", DailyBibleFragment.paid);

                if(((DailyBibleFragment)mFragment).tabHost.getCurrentTab() ==2) {
                    intent.putExtra("tab",2);
                }

                startActivity(intent);
                break;
            case R.id.adfree:
                Util.launchSupport(this, sku -> ((DailyBibleFragment) mFragment).dHandler.showSupport(sku, false));
                break;
            case R.id.savenote:
                String text = "";
                try {
                    // Saves whatever text the fragment's clipboard holds as a note, or an empty
                    // string when it holds nothing, and then clears the clipboard. Any exception
                    // silently skips the remaining steps.
                    CharSequence copied = ((DailyBibleFragment) mFragment).clipBoardManager.getText();
                    if (copied != null) {
                        text = copied.toString();
                    }
                    Util.saveNote(text, this);
                    ((DailyBibleFragment) mFragment).clipBoardManager.setText("");

                } catch (Exception e) {
                }
                break;
            case R.id.selectnote:
                ((DailyBibleFragment) mFragment).selectAndCopyText();
                break;
            case R.id.version:
                ((DailyBibleFragment) mFragment).chooseVersion();
                break;
            case R.id.spread:
                int tab = ((DailyBibleFragment)mFragment).tabHost.getCurrentTab();
                // Tabs 0 and 1 share by email; every other tab uses the fragment's spread action.
                if((tab == 0) || (tab == 1)) {
                    ((DailyBibleFragment) mFragment).sendEmail();
                }else {
                    ((DailyBibleFragment) mFragment).spread();
                }

                break;
            case R.id.mainsettings:
                ((DailyBibleFragment) mFragment).showSettings();
                break;
            case R.id.history:
                ((DailyBibleFragment) mFragment).choosedate();
                break;
            case R.id.plans:
                ((DailyBibleFragment) mFragment).showPlans();
                break;
        }

        // Every item, matched or not, is reported as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawers are closed on every resume, so coming back from another activity shows the
        // content rather than an open drawer.
        mNavigationDrawer.mDrawerLayout.closeDrawers();
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mNavigationDrawer.mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mNavigationDrawer.mDrawerToggle.onConfigurationChanged(newConfig);
    }

}
