/*
 * Schedules and cancels broadcast alarms through AlarmManager. Each method builds an Intent whose
 * action is the given receiver name and wraps it in a broadcast PendingIntent keyed by the request
 * code. setAlarm fires once at an absolute wall-clock time, and setDailyRepeatingAlarm repeats
 * every day from that time. cancelAlarm must get the same action and request code as the
 * scheduling call so the system matches the same PendingIntent.
 */
package com.calvonia.adplugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class AlarmScheduler {

    public static void setAlarm(Context context, int requestcode, long milliseconds, String receivername, Map<String,Serializable> values)
    {
        Intent intent = new Intent();
        intent.setAction(receivername);
        // 0x01000000, the hidden FLAG_RECEIVER_INCLUDE_BACKGROUND
        intent.addFlags(16777216);

        // Every map entry becomes an intent extra, and a null map sends no extras.
        if (values != null) {
            Set<String> keys = values.keySet();
            for (String key : keys)
                intent.putExtra(key, values.get(key));
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestcode, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(StringResolver.resolve(""));
        // The newest available API is chosen first. From M the alarm may fire even while the
        // device idles, on Lollipop it is registered as an alarm clock, on KitKat an exact alarm
        // is used, and older releases use a plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,milliseconds,pendingIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(milliseconds, pendingIntent), pendingIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, milliseconds, pendingIntent);
        else
            am.set(AlarmManager.RTC_WAKEUP,milliseconds,pendingIntent);
    }

    public static void setDailyRepeatingAlarm(Context context, int requestcode, long milliseconds, String receivername, Map<String,Serializable> values) {
        Intent intent = new Intent();
        intent.setAction(receivername);
        // 0x01000000, the hidden FLAG_RECEIVER_INCLUDE_BACKGROUND
        intent.addFlags(16777216);

        if (values != null) {
            Set<String> keys = values.keySet();
            for (String key : keys)
                intent.putExtra(key, values.get(key));
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,requestcode,intent,0);
        AlarmManager am = (AlarmManager) context.getSystemService(StringResolver.resolve(""));
        // Repeating alarms are inexact from KitKat on, so the daily alarm may drift from the
        // requested time.
        am.setRepeating(AlarmManager.RTC_WAKEUP,milliseconds,AlarmManager.INTERVAL_DAY,pendingIntent);
    }
    public static void cancelAlarm(Context context, String receivername, int requestcode) {
        Intent intent = new Intent();
        intent.setAction(receivername);

        // Extras and flags take no part in PendingIntent matching, so this plain intent still
        // finds the alarm set earlier with the same action and request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,requestcode,intent,0);
        AlarmManager am = (AlarmManager) context.getSystemService(StringResolver.resolve(""));
        am.cancel(pendingIntent);
    }

}
