/*
 * Starts the game's activity and inspects the event tracker's private fields through reflection.
 * Each test first ends any tracker left by an earlier test, so getInstance builds a new one for
 * this test's activity. The tests check that a resume timestamp is set, that events queue while
 * the install request has not succeeded, and that invalid purchases queue nothing. They also check
 * that the install request does not wait on identifiers already marked as settled.
 */
package com.galdelia.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvonia.adplugin.AdPlugIn;
import com.solbevio.puzzlegame.dnmquest.UnityHostLauncherTest;
import com.solbevio.puzzlegame.dnmquest.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private EventTracker tracker;
    private ActivityController<UnityPlayerActivity> game;

    /**
     * Reads a private field of the tracker by name and throws if no field has that name.
     */
    private Object read(String name) throws Exception {
        Field field = EventTracker.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(tracker);
    }

    @Before
    public void startTheGame() throws Exception {
        UnityHostLauncherTest.endEarlierTracker();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Called after setup, so the lifecycle has already run on the activity passed in.
        tracker = EventTracker.getInstance(game.get(), "");
    }

    @Test
    public void sessionIsMarkedOnResumeAndEventsQueueWhileTheInstallRequestHasNotSucceeded() throws Exception {
        assertNotEquals(0L, read("resumeTime"));
        AdPlugIn.galdeliaEvent("level_done");
        assertTrue(((Map<?, ?>) read("pendingEvents")).containsKey("level_done"));
    }

    @Test
    public void purchaseWithCurrencyOutsideTheListOrQuantityBelowOneQueuesNothing() throws Exception {
        // The first call uses a currency outside the list and the second a quantity of 0; neither
        // adds a pending event.
        AdPlugIn.galdeliaPurchaseEvent("gems", "XYZ", 1, 0.99, "receipt", "data");
        AdPlugIn.galdeliaPurchaseEvent("gems", "XYZ", 0, 0.99, "receipt", "data");
        assertTrue(((Map<?, ?>) read("pendingEvents")).isEmpty());
    }

    @Test
    public void installRequestDoesNotWaitForIdentifiersThatWereReadyBeforeIt() throws Exception {
        ((AtomicBoolean) read("adIdFetched")).set(true);
        ((AtomicBoolean) read("referrerStarted")).set(false);
        // With the ad id marked fetched and the referrer not started, this pause and resume starts
        // the install request with nothing left to wait for.
        game.pause().resume();
        AdPlugIn.galdeliaEvent("level_done");
        // The 5-second get throws if the request is still waiting; a false result means it
        // finished without succeeding.
        assertFalse((Boolean) ((android.os.AsyncTask<?, ?, ?>) read("currentTask")).get(5, TimeUnit.SECONDS));
        ((AtomicBoolean) read("adIdFetched")).set(false);
    }
}
