/* Stand-in for the Smaato SDK's bitrate comparator: files within the limit come first, highest
   bitrate first; files over it follow, lowest first. A file without a bitrate counts as the lowest
   on Wi-Fi and as over the limit elsewhere. */
package com.smaato.sdk.video.vast.build.compare;

import com.smaato.sdk.video.vast.model.VastMediaFile;

import java.util.Comparator;

public final class BitrateComparator implements Comparator<VastMediaFile> {
    private final int limit;
    private final boolean isWifi;

    public BitrateComparator(int limit, boolean isWifi) {
        this.limit = limit;
        this.isWifi = isWifi;
    }

    @Override
    public int compare(VastMediaFile first, VastMediaFile second) {
        final int firstRate = rate(first);
        final int secondRate = rate(second);
        final boolean firstFits = firstRate <= limit;
        if (firstFits != secondRate <= limit) {
            return firstFits ? -1 : 1;
        }
        return firstFits ? Integer.compare(secondRate, firstRate) : Integer.compare(firstRate, secondRate);
    }

    private int rate(VastMediaFile mediaFile) {
        if (mediaFile.bitrate == null) {
            return isWifi ? 0 : Integer.MAX_VALUE;
        }
        return mediaFile.bitrate;
    }
}
