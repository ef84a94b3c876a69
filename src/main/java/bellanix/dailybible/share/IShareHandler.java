/*
 * Share hook with lifecycle callbacks, driven through ShareHandler, which checks isEnabled before
 * forwarding the other calls.
 */
package bellanix.dailybible.share;

import android.app.Activity;
import android.os.Bundle;

public interface IShareHandler {
    public boolean isEnabled(Activity activity);
    public void onCreate(Activity activity, Bundle savedInstanceState);
    public void onResume();
    public void onPause();
    public void onDestroy();
    public void share(Activity activity, String url);
}
