package com.calvonia.adplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

// Target of a notification's tap: opens the game's activity with the notification's key.
// The tap intent carries only the key (its activity class is replaced by this receiver), so the
// activity opened is the app's launch activity, the start.
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent activityIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (activityIntent == null) { return; }
        String key = intent.getStringExtra(StringResolver.resolve(""));
        if (key != null) {
            activityIntent.putExtra(StringResolver.resolve(""), key);
        }
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }
}
