/* Stand-in for the Smaato SDK's VAST document: the ads of one VAST response. */
package com.smaato.sdk.video.vast.model;

import java.util.List;

public final class VastDocument {
    public final List<VastAdSource> ads;

    public VastDocument(List<VastAdSource> ads) {
        this.ads = ads;
    }
}
