/*
 * Picks one playable media file from a VAST list by sorting a copy by network type, then by a
 * bitrate limit based on the connection, and returning the first non-VPAID entry whose MIME type
 * or URL extension names a supported container; otherwise the result carries error codes.
 */
package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;

import com.smaato.sdk.video.ad.NetworkInfo;
import com.smaato.sdk.video.vast.build.compare.BitrateComparator;
import com.smaato.sdk.video.vast.build.compare.BitrateLimitProvider;
import com.smaato.sdk.video.vast.build.compare.ChainedComparator;
import com.smaato.sdk.video.vast.build.compare.NetworkTypeComparator;
import com.smaato.sdk.video.vast.model.VastMediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaFileSelector {

    @NonNull
    static SelectedMediaFile select(@NonNull List<VastMediaFile> mediaFiles,
                                    @NonNull NetworkInfo networkInfo) {
        if (mediaFiles.isEmpty()) {
            return new SelectedMediaFile.Builder().build();
        }

        final Set<Integer> errorCodes = new HashSet<>();
        // Sorting a copy leaves the caller's list order unchanged, since Collections.sort works in
        // place.
        final List<VastMediaFile> sortedMediaFiles = new ArrayList<>(mediaFiles);
        final boolean isWifi = "wifi".equalsIgnoreCase(networkInfo.connectionType);
        Collections.sort(sortedMediaFiles, new ChainedComparator(
                new NetworkTypeComparator<>(networkInfo),
                new BitrateComparator(new BitrateLimitProvider(networkInfo).getLimit(), isWifi)));
        for (VastMediaFile mediaFile : sortedMediaFiles) {
            // VPAID media files are skipped
            if ("vpaid".equalsIgnoreCase(mediaFile.apiFramework)) {
                // Codes gathered in the loop reach the result only if no file is picked; a
                // successful return drops them.
                errorCodes.add(901);
                continue;
            }
            final String url = mediaFile.url;
            // Without a dot, lastIndexOf gives -1, so the whole URL is tested; for ".../clip.MP4"
            // the text is "MP4", which the case-insensitive pattern accepts.
            final String mediaFileExt = url.substring(url.lastIndexOf(".") + 1);
            if ((mediaFile.mimeType != null && mediaFile.mimeType.matches("video/.*(?i)(mp4|3gp|mp2t|webm|mkv)"))
                    || mediaFileExt.matches("(?i)^(mp4|3gp|mp2t|webm|mkv)$")) {
                return new SelectedMediaFile.Builder().setMediaFile(mediaFile).build();
            }
        }
        errorCodes.add(403);
        return new SelectedMediaFile.Builder().setErrorCodes(errorCodes).build();
    }
}
