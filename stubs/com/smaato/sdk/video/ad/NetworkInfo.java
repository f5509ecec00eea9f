/* Stand-in for the Smaato SDK's network info: the connection type ("wifi", "4g", "3g", ...). */
package com.smaato.sdk.video.ad;

public final class NetworkInfo {
    public final String connectionType;

    public NetworkInfo(String connectionType) {
        this.connectionType = connectionType;
    }
}
