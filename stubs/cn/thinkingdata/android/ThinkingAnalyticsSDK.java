/* Stand-in for the ThinkingData analytics SDK: one instance per app id, keeping the events
 * (names, and their properties and times at the same index) and user properties it is given,
 * with a distinct id made once per instance. */
package cn.thinkingdata.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<String, ThinkingAnalyticsSDK>();

    private final String distinctId = UUID.randomUUID().toString();
    public final List<String> events = new ArrayList<String>();
    public final List<JSONObject> eventProperties = new ArrayList<JSONObject>();
    public final List<Date> eventTimes = new ArrayList<Date>();
    public final JSONObject userProperties = new JSONObject();

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            instances.put(appId, sdk);
        }
        return sdk;
    }

    public String getDistinctId() {
        return distinctId;
    }

    /**
     * Events are only kept in these lists and never uploaded, unlike the ThinkingData SDK, which
     * sends them to its server.
     */
    public void track(String eventName, JSONObject properties, Date time) {
        events.add(eventName);
        eventProperties.add(properties);
        eventTimes.add(time);
    }

    public void user_set(JSONObject properties) {
        merge(properties, false);
    }

    public void user_add(JSONObject properties) {
        merge(properties, true);
    }

    private void merge(JSONObject properties, boolean add) {
        try {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = properties.get(key);
                if (add && value instanceof Number) {
                    // Increments are summed locally as doubles here; the ThinkingData SDK sends
                    // the increment to its server instead.
                    value = userProperties.optDouble(key, 0) + ((Number) value).doubleValue();
                }
                userProperties.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
