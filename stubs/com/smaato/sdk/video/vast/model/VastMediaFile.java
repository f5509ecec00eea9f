/* Stand-in for the Smaato SDK's media file: a <MediaFile> element (bitrate in kbit/s, null if not given). */
package com.smaato.sdk.video.vast.model;

public class VastMediaFile {
    public final String url;
    public final String mimeType;
    public final String delivery;
    public final String apiFramework;
    public final Integer bitrate;

    public VastMediaFile(String url, String mimeType, String delivery, String apiFramework, Integer bitrate) {
        this.url = url;
        this.mimeType = mimeType;
        this.delivery = delivery;
        this.apiFramework = apiFramework;
        this.bitrate = bitrate;
    }
}
