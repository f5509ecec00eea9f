package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WfAppTest {
	private static final String HIDDEN = StringResolver.resolve("");

	/** Starts another WfApp on the running app's context with the launch counter at count. */
	private static WfApp launch(long count) {
		Application running = RuntimeEnvironment.getApplication();
		running.getSharedPreferences(HIDDEN, 0).edit().putLong(HIDDEN, count).commit();
		WfApp app = new WfApp();
		app.attachBaseContext(running.getBaseContext());
		app.onCreate();
		return app;
	}

	@Test
	public void firebaseIsInitialisedFromTheSecondLaunchOn() {
		// Robolectric started the application class itself, with no counter saved.
		Application started = RuntimeEnvironment.getApplication();
		assertTrue(started instanceof WfApp);
		assertFalse(FirebaseApp.initialized.contains(started));
		assertFalse(FirebaseApp.initialized.contains(launch(1)));
		assertTrue(FirebaseApp.initialized.contains(launch(2)));
	}

	@Test
	public void loadResActivitySavesTheChannelAndFinishes() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HIDDEN, 0);
		prefs.edit().putLong(HIDDEN, 2).commit();
		LoadResActivity activity = Robolectric.buildActivity(LoadResActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		// The test APK has no jar manifest (and the hidden attribute name is one no manifest can
		// hold), so the channel read is empty; its key is the launch counter's, which it replaces.
		assertEquals("", prefs.getString(HIDDEN, null));
	}
}
