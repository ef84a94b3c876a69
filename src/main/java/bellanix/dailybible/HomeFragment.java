/*
 * Builds a FragmentTabHost in code with four tab fragments in a fixed order. On exit it finds any
 * child tab that holds a bound player and hands that player to DailyBibleFragment's exit
 * confirmation.
 */
package bellanix.dailybible;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

/**
 * The main screen: the tabs of the old DailyBibleFragment's TabHost, each showing its fragment.
 */
public class HomeFragment extends Fragment {

	private FragmentTabHost tabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tabHost = new FragmentTabHost(getActivity());
		// The child fragment manager keeps the tab fragments owned by this fragment, and they are
		// shown in the home_tab_content container.
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.home_tab_content);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.tab_verse)), DailyVerseFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.tab_plan)), DailyPlanFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getString(R.string.tab_devotions)), DailyDevotionsFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getString(R.string.tab_search)), DailySearchFragment.class, null);
		return tabHost;
	}

	/**
	 * Leaves as the older home screen does: while the shown tab's audio plays, asks first.
	 */
	public void homeOnExit() {
		DailyPlayer dailyPlayer = null;
		// The last child with a bound player wins; if none has one, confirmAndExit receives null.
		for (Fragment fragment : getChildFragmentManager().getFragments()) {
			if (fragment instanceof DailyBibleBaseFragment && ((DailyBibleBaseFragment) fragment).dailyPlayer != null) {
				dailyPlayer = ((DailyBibleBaseFragment) fragment).dailyPlayer;
			}
		}
		DailyBibleFragment.confirmAndExit(getActivity(), dailyPlayer);
	}
}
