/* Stand-in for the Smaato SDK's API context: carries the network the ad is loaded on. */
package com.smaato.sdk.core.framework;

import com.smaato.sdk.video.ad.NetworkInfo2;

public final class SomaApiContext {
    public final NetworkInfo2 networkInfo;

    public SomaApiContext(NetworkInfo2 networkInfo) {
        this.networkInfo = networkInfo;
    }
}
