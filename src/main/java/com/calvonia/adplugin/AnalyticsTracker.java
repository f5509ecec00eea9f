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

    public void logProgressStart(String progrok)
    {
        GameAnalytics.addProgressionEventWithProgressionStatus( GAProgressionStatus.Start,progrok);
    }
    public void logProgressComplete(String progrok)
    {
        GameAnalytics.addProgressionEventWithProgressionStatus( GAProgressionStatus.Complete,progrok);
    }
    public void logDesignEvent(String progrok)
    {
        GameAnalytics.addDesignEventWithEventId(progrok, 1);
    }
    public void logProgressFail(String progrok, String msg)
    {
        GameAnalytics.addProgressionEventWithProgressionStatus( GAProgressionStatus.Fail,progrok );
    }
    public void logDesignEventParam(String progrok, String paraname, String paravalue)
    {
        {
            TreeMap<String, Object> parametermap = new TreeMap<String, Object>();
            parametermap.put(paraname, paravalue);

            String keyword = progrok + StringResolver.resolve("") + paraname + StringResolver.resolve("") + paravalue;

            GameAnalytics.addDesignEventWithEventId(keyword, 1);
        }
    }
    public void logDesignEventParams(String progrok, String param0, String value0, String param1, String value1)
    {
        {
            TreeMap<String, Object> parametermap = new TreeMap<String, Object>();
            parametermap.put(param0, value0);
            parametermap.put(param1, value1);

            String keyword0 = progrok + StringResolver.resolve("") + (param0 + StringResolver.resolve("") + value0);
            String keyword1 = progrok + StringResolver.resolve("") + (param1 + StringResolver.resolve("") + value1);

            GameAnalytics.addDesignEventWithEventId(keyword0, 1);
            GameAnalytics.addDesignEventWithEventId(keyword1, 1);
        }
    }
    public void logDesignEventCount(String progrok, int i)
    {
        GameAnalytics.addDesignEventWithEventId(progrok, i);
    }
    public void logDesignEventAmount(String progrok, int i)
    {
        GameAnalytics.addDesignEventWithEventId(progrok, i);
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
