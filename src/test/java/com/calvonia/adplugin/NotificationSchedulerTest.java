/*
 * Exercises NotificationScheduler, AlarmScheduler and the notification receivers under
 * Robolectric. The tests cover saving and cancelling entries in shared preferences, the intent a
 * tapped notification opens, and which manifest receiver an alarm broadcast reaches. The
 * preference file, the keys and the actions are all built from HIDDEN, so the tests read them back
 * through that same value.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {
	private static final String HIDDEN = StringResolver.resolve("");

	@Test
	public void saveNotificationStoresItsJsonAndRejectsInvalidInput() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] two = {"a", "b"};
		NotificationScheduler.saveNotification(activity, 7, 1000L, R.drawable.app_icon, two, two, true);
		// An icon id of 0 makes the save fail, as the check for id 8 shows.
		NotificationScheduler.saveNotification(activity, 8, 1000L, 0, two, two, true);
		// Title and text arrays of different lengths are rejected too, so nothing is stored under
		// id 9.
		NotificationScheduler.saveNotification(activity, 9, 1000L, R.drawable.app_icon, two, new String[]{"a"}, true);

		SharedPreferences prefs = activity.getSharedPreferences(HIDDEN, 0);
		// The JSON keys collide: the last value put, the activity's class name, is what remains.
		assertEquals(Activity.class.getName(), new JSONObject(prefs.getString(HIDDEN + 7, null)).getString(HIDDEN));
		assertFalse(prefs.contains(HIDDEN + 8));
		assertFalse(prefs.contains(HIDDEN + 9));
	}

	@Test
	public void cancelNotificationRemovesTheSavedEntry() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] one = {"a"};
		NotificationScheduler.saveNotification(activity, 7, 1000L, R.drawable.app_icon, one, one, false);
		// The entry is removed before the alarm service is reached, because the assert after the
		// caught exception still finds it gone.
		try {
			NotificationScheduler.cancelNotification(7, activity);
		} catch (NullPointerException e) {
			// The AlarmManager is null (hidden service name).
		}
		assertFalse(activity.getSharedPreferences(HIDDEN, 0).contains(HIDDEN + 7));
	}

	@Test
	public void tappingTheNotificationOpensTheLaunchActivityWithItsKey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationConfig config = new NotificationConfig();
		config.targetActivity = Activity.class;
		config.iconResId = R.drawable.app_icon;
		config.titles = new String[]{"title"};
		config.texts = new String[]{"text"};
		config.key = "key5";
		config.notificationId = 5;
		// Stops at the null NotificationManager (hidden service name) after building the tap intent.
		NotificationScheduler.showNotification(app, config);

		Intent tap = new Intent(app, NotificationBroadcastReceiver.class).setAction(HIDDEN);
		// FLAG_NO_CREATE returns the pending intent that showNotification already made with
		// request code 1. Sending it runs the receiver, which the looper idle then drives.
		PendingIntent.getBroadcast(app, 1, tap, PendingIntent.FLAG_NO_CREATE).send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		// The receiver opens the game's Unity activity, not config.targetActivity.
		assertEquals("com.solbevio.puzzlegame.dnmquest.UnityPlayerActivity", opened.getComponent().getClassName());
		assertEquals("key5", opened.getStringExtra(HIDDEN));
	}

	@Test
	public void alarmBroadcastReachesTheManifestReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			AlarmScheduler.setAlarm(app, 6, 1000L, HIDDEN, null);
		} catch (NullPointerException e) {
			// The AlarmManager is null (hidden service name); the broadcast was already built.
		}
		// The same request code and action find the pending intent that setAlarm created. Its
		// saved intent is then resolved against the manifest, where exactly one receiver must take
		// it.
		PendingIntent alarm = PendingIntent.getBroadcast(app, 6, new Intent(HIDDEN), PendingIntent.FLAG_NO_CREATE);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(shadowOf(alarm).getSavedIntent(), 0);
		assertEquals(1, receivers.size());
		assertEquals(NotificationAlarmReceiver.class.getName(), receivers.get(0).activityInfo.name);
	}
}
