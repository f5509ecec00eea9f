/*
 * A lazily created singleton that forwards game events to the GameAnalytics SDK. setKeys stores
 * the game and secret keys, configureBuild passes a build string straight through, and initialize
 * hands the stored keys to the SDK together with the activity. setKeys therefore has to run before
 * initialize, or the keys are null. Progression start, complete and fail map onto progression
 * events, and the other methods map onto design events with a numeric value.
 */
package com.calvonia.adplugin;

import android.app.Activity;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.util.TreeMap;

public class AnalyticsTracker {
    private Activity activity = null;
    private String gameKey;
    private String secretKey;
    private static AnalyticsTracker instance = null;
    public static AnalyticsTracker getInstance()
    {
        if(instance==null)
        {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void logProgressStart(String progression)
    {
        GameAnalytics.addProgressionEventWithProgressionStatus( GAProgressionStatus.Start,progression);
    }
    public void logProgressComplete(String progression)
    {
        GameAnalytics.addProgressionEventWithProgressionStatus( GAProgressionStatus.Complete,progression);
    }
    public void logDesignEvent(String eventId)
    {
        // A plain design event is recorded with value 1.
        GameAnalytics.addDesignEventWithEventId(eventId, 1);
    }
    public void logProgressFail(String progression, String msg)
    {
        GameAnalytics.addProgressionEventWithProgressionStatus( GAProgressionStatus.Fail,progression );
    }
    public void logDesignEventParam(String eventId, String paraname, String paravalue)
    {
        {
            TreeMap<String, Object> parametermap = new TreeMap<String, Object>();
            parametermap.put(paraname, paravalue);

            // The parameter is folded into the event id itself by joining eventId, paraname and
            // paravalue with resolved separator strings. It is then sent as a single design event
            // with value 1.
            String keyword = eventId + StringResolver.resolve("") + paraname + StringResolver.resolve("") + paravalue;

            GameAnalytics.addDesignEventWithEventId(keyword, 1);
        }
    }
    public void logDesignEventParams(String eventId, String param0, String value0, String param1, String value1)
    {
        {
            TreeMap<String, Object> parametermap = new TreeMap<String, Object>();
            parametermap.put(param0, value0);
            parametermap.put(param1, value1);

            // Each name/value pair gets its own combined event id, so one call records two
            // separate design events.
            String keyword0 = eventId + StringResolver.resolve("") + (param0 + StringResolver.resolve("") + value0);
            String keyword1 = eventId + StringResolver.resolve("") + (param1 + StringResolver.resolve("") + value1);

            GameAnalytics.addDesignEventWithEventId(keyword0, 1);
            GameAnalytics.addDesignEventWithEventId(keyword1, 1);
        }
    }
    public void logDesignEventCount(String eventId, int count)
    {
        // The count is sent as the design event's value, exactly as logDesignEventAmount sends its
        // amount.
        GameAnalytics.addDesignEventWithEventId(eventId, count);
    }
    public void logDesignEventAmount(String eventId, int amount)
    {
        GameAnalytics.addDesignEventWithEventId(eventId, amount);
    }
    public void setKeys(String game, String key)
    {
        gameKey = game;
        secretKey = key;
    }
    public void configureBuild(String build)
    {
        GameAnalytics.configureBuild(build);
    }

    public void initialize(Activity ac)
    {
        activity = ac;
        GameAnalytics.initializeWithGameKey(activity, gameKey, secretKey);
    }
}
