/* Stand-in for the Smaato SDK's network type comparator: on Wi-Fi progressive files come first,
   on other networks streaming files do. */
package com.smaato.sdk.video.vast.build.compare;

import com.smaato.sdk.video.ad.NetworkInfo;
import com.smaato.sdk.video.vast.model.VastMediaFile;

import java.util.Comparator;

public final class NetworkTypeComparator<T extends VastMediaFile> implements Comparator<T> {
    private final String preferredDelivery;

    public NetworkTypeComparator(NetworkInfo networkInfo) {
        preferredDelivery = "wifi".equalsIgnoreCase(networkInfo.connectionType) ? "progressive" : "streaming";
    }

    @Override
    public int compare(T first, T second) {
        return Integer.compare(rank(first), rank(second));
    }

    private int rank(T mediaFile) {
        return preferredDelivery.equalsIgnoreCase(mediaFile.delivery) ? 0 : 1;
    }
}
