package com.solbevio.puzzlegame.dnmquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.calvonia.adplugin.AdPlugIn;
import com.calvonia.adplugin.Pair;
import com.calvonia.adplugin.SubscribeFunction;
import com.galdelia.android.EventTracker;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Starts the game's activity and plays the Unity host's part: it subscribes a Unity object to
 * every event, drives the lifecycle, sends the home-key broadcast and presses back, then prints
 * each message Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostLauncherTest {
	/** Subscribes "UnityHost" to every event, the method named after the event. */
	public static void subscribeAll() {
		for (SubscribeFunction f : SubscribeFunction.values()) {
			Pair p = new Pair();
			p.key = "UnityHost";
			p.value = f.name();
			AdPlugIn.unitysubscribemap.put(f.getIndex(), p);
		}
		endEarlierTracker();
	}

	/**
	 * Each start gets its own event tracker: the install request of an earlier test's tracker is
	 * cancelled, so that it cannot end in this test and read this test's prefs.
	 */
	public static void endEarlierTracker() {
		try {
			Field instance = EventTracker.class.getDeclaredField("instance");
			Field task = EventTracker.class.getDeclaredField("currentTask");
			instance.setAccessible(true);
			task.setAccessible(true);
			Object tracker = instance.get(null);
			if (tracker != null && task.get(tracker) != null) {
				((AsyncTask<?, ?, ?>) task.get(tracker)).cancel(true);
			}
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void startsTheGameAndReportsHomeKeyAndBack() {
		UnityPlayer.sentMessages.clear();
		subscribeAll();
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity activity = controller.get();

		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		activity.onBackPressed();
		controller.pause().stop().destroy();

		for (String message : UnityPlayer.sentMessages) {
			System.out.println("Unity received: " + message);
		}
		assertTrue(UnityPlayer.sentMessages.contains("SDKobject|HomeCallBack|"));
		assertTrue(UnityPlayer.sentMessages.contains("UnityHost|BACK_PRESSED|"));
	}

	@Test
	public void rotatingKeepsTheActivityAndItsPlayer() {
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity activity = controller.get();
		UnityPlayer player = activity.unityPlayer;
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

		controller.configurationChange(landscape);

		assertSame(activity, controller.get());
		assertSame(player, activity.unityPlayer);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
	}
}
