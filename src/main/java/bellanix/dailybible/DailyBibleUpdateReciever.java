package bellanix.dailybible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DailyBibleUpdateReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { DailyBibleService.enqueueWork(context, new Intent(context, DailyBibleService.class));
    }
}
