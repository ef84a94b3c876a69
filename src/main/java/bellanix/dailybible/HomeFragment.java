package bellanix.dailybible;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.home_tab_content);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.tab_verse)), DailyVerseFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.tab_plan)), DailyPlanFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getString(R.string.tab_devotions)), DailyDevotionsFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getString(R.string.tab_search)), DailySearchFragment.class, null);
		return tabHost;
	}

	/**
	 * While audio plays, asks whether to keep it playing in the background, then leaves.
	 */
	public void homeOnExit() {
		DailyPlayer dailyPlayer = null;
		for (Fragment fragment : getChildFragmentManager().getFragments()) {
			if (fragment instanceof DailyBibleBaseFragment && ((DailyBibleBaseFragment) fragment).dailyPlayer != null) {
				dailyPlayer = ((DailyBibleBaseFragment) fragment).dailyPlayer;
			}
		}
		final DailyPlayer player = dailyPlayer;
		try {
			if (player != null) {
				if (player.isPlaying()) {
					new AlertDialog.Builder(getActivity())
					.setTitle("Exiting")
					.setMessage("Continue playing audio in background?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							exitApp(player, false);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							exitApp(player, true);
						}
					})
					.show();
				} else {
					try {
						player.destroy();
					} catch (Exception e) {
					}
					exitApp(player, false);
				}
			} else
				exitApp(player, true);
		} catch (Exception e) {
			exitApp(player, true);
		}
	}

	private void exitApp(DailyPlayer player, boolean stopPlay) {
		if (stopPlay) {
			try {
				player.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getActivity().finish();
	}
}
