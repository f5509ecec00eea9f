/*
 * Builds a VastAd by copying the id, ad system, sequence, description and title from a
 * VastAdSource; no other fields are set, and no values are checked or changed.
 */
package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;

import com.smaato.sdk.video.vast.model.VastAd;
import com.smaato.sdk.video.vast.model.VastAdSource;

public class VastAdConverter {

    public static VastAd convert(@NonNull VastAdSource vastAdSource) {
        return new VastAd.Builder()
                .setId(vastAdSource.id)
                .setAdSystem(vastAdSource.adSystem)
                .setSequence(vastAdSource.sequence)
                .setDescription(vastAdSource.description)
                .setAdTitle(vastAdSource.adTitle)
                .build();
    }
}
