package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.video.fi.ResultCallback;
import com.smaato.sdk.video.vast.model.VastAdSource;
import com.smaato.sdk.video.vast.model.VastDocument;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the ad to play: from adIndex on, the first ad with a media file MediaFileSelector can play
 * on the context's network. With fallback false only the ad at adIndex is tried.
 */
public class AdProcessor {

    void process(@NonNull Logger logger,
                 @NonNull SomaApiContext somaApiContext,
                 @NonNull VastDocument document,
                 boolean fallback,
                 int adIndex,
                 @NonNull ResultCallback<VastResult<VastDocument>> callback) {
        final Set<Integer> errors = new HashSet<>();
        for (int i = adIndex; i < document.ads.size(); i++) {
            final VastAdSource ad = document.ads.get(i);
            final SelectedMediaFile selected = MediaFileSelector.select(ad.mediaFiles, somaApiContext.networkInfo);
            if (selected.mediaFile != null) {
                // The result holds the chosen ad only; codes of the ads skipped before it go with it.
                callback.accept(new VastResult.Builder<VastDocument>().setErrors(errors)
                        .setValue(new VastDocument(Collections.singletonList(ad))).build());
                return;
            }
            if (selected.errorCodes != null) {
                errors.addAll(selected.errorCodes);
            }
            logger.warning("No playable media file in ad " + ad.id);
            if (!fallback) {
                break;
            }
        }
        callback.accept(VastResult.ofErrors(errors));
    }
}
