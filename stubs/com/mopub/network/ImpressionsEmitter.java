/* Stand-in for the MoPub SDK's impression emitter: when an ad of a unit is shown, its listeners get
 * the unit's impression data from the ad loader's price table (null when there is none). */
package com.mopub.network;

import java.util.ArrayList;
import java.util.List;

public class ImpressionsEmitter {
    private static final List<ImpressionListener> listeners = new ArrayList<ImpressionListener>();

    public static void addListener(ImpressionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Called by the stand-in ads when one of them is shown. */
    public static void send(String adUnitId) {
        ImpressionData data = AdLoader.getMapAdPrice().get(adUnitId);
        for (ImpressionListener listener : new ArrayList<ImpressionListener>(listeners)) {
            listener.onImpression(adUnitId, data);
        }
    }
}
