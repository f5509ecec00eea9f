package com.calvonia.adplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

// Receives the alarms AlarmScheduler sets: shows the notification whose config the alarm carries,
// then schedules the saved notifications again.
public class NotificationAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationConfig config = NotificationConfig.deserialize(intent.getStringExtra(StringResolver.resolve("")));
            NotificationScheduler.showNotification(context, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationScheduler.scheduleSavedNotifications(context);
    }
}
