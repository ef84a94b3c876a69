/*
 * Receives what a NavigationDrawer forwards: list item clicks with position and id, and open and
 * close events with the drawer itself.
 */
package bellanix.dailybible.util;

import android.view.View;
import android.widget.AdapterView;

public interface iNavigationDrawer {

	public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
	
	public abstract void onDrawerOpened(NavigationDrawer drawer);
	
	public abstract void onDrawerClosed(NavigationDrawer drawer);
}
