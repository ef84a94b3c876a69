/*
 * Schedules the next daily verse update broadcast after the device boots, choosing the time from
 * the shared "dailybible" preferences. If the stored "lastupdate" date differs from today, the
 * alarm is set for today's configured update time or shortly after. Otherwise it is set for
 * tomorrow's update time. The chosen time is stored under "dailybible.nextupdate", the key
 * DailyBibleService reads and rewrites.
 */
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
        Intent updateIntent = new Intent(context, DailyBibleUpdateReceiver.class);
        // DailyBibleService builds its alarm intent with the same request code 0 and the same
        // explicit receiver, so both refer to one PendingIntent and a later set replaces this
        // alarm.
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT>=23) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();
        SharedPreferences prefs = context.getSharedPreferences("dailybible", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int updateHour = prefs.getInt("update_hour", Util.UPDATE_HOUR);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Milliseconds left until the coming midnight, ignoring seconds: at 22:30 this is
        // 2*3600000 - 30*60000 = 5400000, i.e. 1.5 hours.
        long untilMidnight = (24-hour)*60*60*1000 - c.get(Calendar.MINUTE)*60*1000;
        int updateHourMillis = (updateHour)*60*60*1000;
        int updateMinMillis = (prefs.getInt("update_min", Util.UPDATE_MIN))*60*1000;
        // Midnight plus the configured hour and minute: from 22:30 with an update time of 6:00
        // this lands at 06:00 tomorrow.
        long nextUpdate = time+untilMidnight+updateHourMillis+updateMinMillis;
        long todayUpdate = time + 1000*60*5;
        String last = prefs.getString("lastupdate","");
        // Not yet updated today: run at today's update time if still ahead, otherwise in five minutes
        if (!Util.getDate().equals(last)){
            // Only the hour is compared, so at 06:10 with update_hour 6 the five-minute fallback
            // is used.
            if (hour<updateHour){
                int hoursAhead = (updateHour-hour)*60*60*1000;
                int minutesAhead = (prefs.getInt("update_min", Util.UPDATE_MIN) - c.get(Calendar.MINUTE))*60*1000;
                todayUpdate = time + hoursAhead + minutesAhead;
            }
            nextUpdate = todayUpdate;
        }
        editor.putLong("dailybible.nextupdate",nextUpdate);
        editor.commit();
        aManager.set(AlarmManager.RTC_WAKEUP, nextUpdate, pendingIntent);
    }
}
