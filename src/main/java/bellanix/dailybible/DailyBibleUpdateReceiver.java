/*
 * On any broadcast it receives, it enqueues one run of DailyBibleWorker through WorkManager and
 * returns at once.
 */
package bellanix.dailybible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import bellanix.dailybible.worker.DailyBibleWorker;

public class DailyBibleUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(DailyBibleWorker.class).build());
    }
}
