/*
 * AppCompat version of the same hooks: each start and stop is reported to DailyBibleApplication,
 * which must be the application class.
 */
package bellanix.dailybible;

import androidx.appcompat.app.AppCompatActivity;

public class DBAbstractFragmentActivity extends AppCompatActivity {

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
