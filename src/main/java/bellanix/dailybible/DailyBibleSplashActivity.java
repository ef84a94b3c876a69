package bellanix.dailybible;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. Notifications open it too: it hands the intent's extras and data on to
 * MainActivity, which handles them, and finishes.
 */
public class DailyBibleSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }
}
