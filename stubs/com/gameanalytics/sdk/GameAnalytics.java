/* Stand-in for the GameAnalytics SDK: keeps its configuration and each event it is given, as
 * "type:detail" text. */
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameAnalytics {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static String build;
    public static String gameKey;
    public static String secretKey;

    public static void configureBuild(String buildName) {
        build = buildName;
    }

    public static void initializeWithGameKey(Activity activity, String key, String secretKey) {
        gameKey = key;
        GameAnalytics.secretKey = secretKey;
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression) {
        events.add("progression:" + status + ":" + progression);
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        events.add("design:" + eventId + ":" + value);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
            String cartType, String receipt, String store, String signature) {
        // Only the currency, amount and item id are kept, and nothing is sent; the GameAnalytics
        // SDK uploads the full business event.
        events.add("business:" + currency + ":" + amount + ":" + itemId);
    }
}
