/*
 * Wraps an optional IShareHandler and forwards Activity lifecycle calls and share requests to it,
 * catching and printing any exception so that none reaches the caller. onCreate checks isEnabled
 * first and drops the handler if it reports disabled. Without a handler, share opens the URL with
 * an ACTION_VIEW intent.
 */
package bellanix.dailybible.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ShareHandler {

    /**
     * While this is null, every lifecycle call does nothing and share uses the fallback intent.
     */
    IShareHandler shareHandler = null;

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        try {
            if (shareHandler != null) {
                if (!shareHandler.isEnabled(activity)) {
                    shareHandler = null;
                    return;
                }
                shareHandler.onCreate(activity, savedInstanceState);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        try {
            if (shareHandler != null) {
                shareHandler.onResume();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        try {
            if (shareHandler != null) {
                shareHandler.onPause();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        try {
            if (shareHandler != null) {
                shareHandler.onDestroy();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void share(Activity activity, String url) {
        try {
            if (shareHandler != null) {
                shareHandler.share(activity, url);
            }
            else {
                // Fallback that hands the URL to any app able to view it; if no app can,
                // startActivity throws and the catch below prints the error.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
