package bellanix.dailybible;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;

public class DailyBibleBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarms = new Intent(context, DailyBibleUpdateReceiver.class);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT>=23) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarms, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarms, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();
        SharedPreferences prefs = context.getSharedPreferences("dailybible", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int hr = prefs.getInt("update_hour", 6);
        int hr2 = c.get(Calendar.HOUR_OF_DAY);
        long x = (24-hr2)*60*60*1000 - c.get(Calendar.MINUTE)*60*1000;
        int hr3 = (hr)*60*60*1000;
        int hr4 = (prefs.getInt("update_min", 30))*60*1000;
        long time2 = time+x+hr3+hr4;
        long time4to5 = time + 1000*60*5;
        String last = prefs.getString("lastupdate","");
        // Not yet updated today: run at today's update time if still ahead, otherwise in five minutes
        if (!Util.getDate().equals(last)){
            if (hr2<hr){
                int hr3a = (hr-hr2)*60*60*1000;
                int hr4a = (prefs.getInt("update_min", 30) - c.get(Calendar.MINUTE))*60*1000;
                time4to5 = time + hr3a + hr4a;
            }
            time2 = time4to5;
        }
        editor.putLong("dailybible.nextupdate",time2);
        editor.commit();
        aManager.set(AlarmManager.RTC_WAKEUP, time2, pendingIntent);
    }
}
