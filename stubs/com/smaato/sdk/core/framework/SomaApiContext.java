/* Stand-in for the Smaato SDK's API context: carries the network the ad is loaded on. */
package com.smaato.sdk.core.framework;

import com.smaato.sdk.video.ad.NetworkInfo;

public final class SomaApiContext {
    public final NetworkInfo networkInfo;

    public SomaApiContext(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }
}
