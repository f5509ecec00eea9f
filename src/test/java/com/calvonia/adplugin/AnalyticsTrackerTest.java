/*
 * Checks that starting the game activity passes the tracker's keys on to GameAnalytics, and that
 * each tracker logging call records the expected events there, in call order.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;

import com.gameanalytics.sdk.GameAnalytics;
import com.solbevio.puzzlegame.dnmquest.UnityPlayerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
	@Test
	public void gameStartInitialisesTheTrackerAndItsEventsReachGameAnalytics() {
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		tracker.setKeys("trackerGameKey", "secret");
		// Clearing the key first means the assertion below can only pass if the activity's setup
		// set it, not an earlier test.
		GameAnalytics.gameKey = null;
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		assertEquals("trackerGameKey", GameAnalytics.gameKey);
		assertEquals("secret", GameAnalytics.secretKey);

		// Events logged during the activity's start are dropped, so the list holds only what the
		// calls below add.
		GameAnalytics.events.clear();
		tracker.configureBuild("1.2");
		tracker.logProgressStart("w1");
		tracker.logProgressComplete("w1");
		tracker.logProgressFail("w2", "reason");
		tracker.logDesignEvent("tap");
		tracker.logDesignEventParam("lvl", "a", "1");
		// Two name-value pairs give two design events, each with value 1.0, as the expected list
		// shows.
		tracker.logDesignEventParams("lvl", "b", "2", "c", "3");
		tracker.logDesignEventCount("count", 3);
		tracker.logDesignEventAmount("amount", 5);
		assertEquals("1.2", GameAnalytics.build);
		// the separators between event, parameter and value are hidden strings
		assertEquals(Arrays.asList("progression:Start:w1", "progression:Complete:w1", "progression:Fail:w2",
				"design:tap:1.0", "design:lvla1:1.0", "design:lvlb2:1.0", "design:lvlc3:1.0",
				"design:count:3.0", "design:amount:5.0"), GameAnalytics.events);
	}
}
