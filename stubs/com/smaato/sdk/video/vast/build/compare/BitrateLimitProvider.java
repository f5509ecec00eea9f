/* Stand-in for the Smaato SDK's bitrate limit: the highest bitrate (kbit/s) a connection type carries. */
package com.smaato.sdk.video.vast.build.compare;

import com.smaato.sdk.video.ad.NetworkInfo;

public final class BitrateLimitProvider {
    private final String connectionType;

    public BitrateLimitProvider(NetworkInfo networkInfo) {
        connectionType = networkInfo.connectionType;
    }

    public int getLimit() {
        if ("wifi".equalsIgnoreCase(connectionType)) {
            return Integer.MAX_VALUE;
        }
        if ("4g".equalsIgnoreCase(connectionType) || "lte".equalsIgnoreCase(connectionType)) {
            return 2500;
        }
        return "3g".equalsIgnoreCase(connectionType) ? 1000 : 500;
    }
}
