/*
 * Process-wide Handler singleton that defers a share. share stores the activity, body and title
 * and queues message 0, and handleMessage later calls Util.doShare with whatever was stored last.
 * Because pending 0 messages are removed first, rapid repeated calls collapse into a single share
 * with the latest arguments.
 */
package bellanix.dailybible;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class ShareHandler extends Handler {
    private static ShareHandler instance = new ShareHandler();
    Activity activity;
    String updatedBody;
    String title;

    @Override
    public void handleMessage(Message msg) {
        Util.doShare(activity, updatedBody, title);
        activity = null;
    }

    public void share(Activity activity, String updatedBody, String title) {
        this.activity = activity;
        this.updatedBody = updatedBody;
        this.title = title;

        removeMessages(0);
        sendMessageDelayed(obtainMessage(0), 0);
    }

    public static ShareHandler getInstance() {
        return instance;
    }
}
