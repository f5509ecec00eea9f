/* Stand-in for the Smaato SDK's parsed ad: an <Ad> element with its media files and icons. */
package com.smaato.sdk.video.vast.model;

import java.util.List;

public final class VastAdSource {
    public final String id;
    public final String sequence;
    public final String adSystem;
    public final String adTitle;
    public final String description;
    public final List<VastMediaFile> mediaFiles;
    public final List<VastIcon> icons;

    public VastAdSource(String id, String sequence, String adSystem, String adTitle, String description,
                        List<VastMediaFile> mediaFiles, List<VastIcon> icons) {
        this.id = id;
        this.sequence = sequence;
        this.adSystem = adSystem;
        this.adTitle = adTitle;
        this.description = description;
        this.mediaFiles = mediaFiles;
        this.icons = icons;
    }
}
