package com.galdelia.android;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvonia.adplugin.AdPlugIn;
import com.solbevio.puzzlegame.dnmquest.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private EventTracker tracker;

    private Object read(String name) throws Exception {
        Field field = EventTracker.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(tracker);
    }

    @Before
    public void startTheGame() throws Exception {
        Field instance = EventTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        tracker = EventTracker.getInstance(activity, "");
    }

    @Test
    public void sessionIsMarkedOnResumeAndEventsQueueWhileTheInstallRequestHasNotSucceeded() throws Exception {
        assertNotEquals(0L, read("resumeTime"));
        AdPlugIn.galdeliaEvent("level_done");
        assertTrue(((Map<?, ?>) read("pendingEvents")).containsKey("level_done"));
    }

    @Test
    public void purchaseWithCurrencyOutsideTheListOrQuantityBelowOneQueuesNothing() throws Exception {
        AdPlugIn.galdeliaPurchaseEvent("gems", "XYZ", 1, 0.99, "receipt", "data");
        AdPlugIn.galdeliaPurchaseEvent("gems", "XYZ", 0, 0.99, "receipt", "data");
        assertTrue(((Map<?, ?>) read("pendingEvents")).isEmpty());
    }
}
