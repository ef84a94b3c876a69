/*
 * Reports every start and stop of an activity to DailyBibleApplication; the cast needs that as the
 * app's application class.
 */
package bellanix.dailybible;

import android.app.Activity;

public class DBAbstractActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		((DailyBibleApplication)getApplicationContext()).onActivityStarted(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		((DailyBibleApplication)getApplicationContext()).onActivityStopped(this);
	}


}
