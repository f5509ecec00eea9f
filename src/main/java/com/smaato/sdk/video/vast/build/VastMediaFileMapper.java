/*
 * Turns a media file, an icon and its ad into a VastMediaFileInfo: the icon's resources choose the
 * scenario through the injected picker, and the icon's duration and offset text become numeric
 * values. The picker is the only state and is fixed at construction.
 */
package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.video.vast.model.IconScenario;
import com.smaato.sdk.video.vast.model.VastAd;
import com.smaato.sdk.video.vast.model.VastIcon;
import com.smaato.sdk.video.vast.model.VastMediaFile;
import com.smaato.sdk.video.vast.model.VastMediaFileInfo;
import com.smaato.sdk.video.vast.utils.VastTimeUtils;

/**
 * The way to create VastMediaFileInfo for particular scenario
 */

public class VastMediaFileMapper {
    private final VastIconScenarioPicker scenarioPicker;

    public VastMediaFileMapper(@NonNull VastIconScenarioPicker scenarioPicker) {
        // A null picker fails here with a message naming the parameter, rather than later inside
        // map.
        this.scenarioPicker = Objects.requireNonNull(scenarioPicker, "Parameter vastIconScenarioPicker should not be null for VastMediaFileScenarioMapper::new");
    }

    @Nullable
    final VastMediaFileInfo map(@NonNull Logger logger,
                                @NonNull VastMediaFile vastMediaFile,
                                @NonNull VastIcon vastIcon,
                                @NonNull VastAd vastAd) {
        Objects.requireNonNull(vastIcon);
        Objects.requireNonNull(vastMediaFile);
        Objects.requireNonNull(vastIcon);
        Objects.requireNonNull(vastAd);

        IconScenario scenario = scenarioPicker.pick(logger, vastIcon.resources);

        // Duration is parsed first because the offset parse takes it as an input, so these two
        // steps cannot swap.
        final long duration = VastTimeUtils.parseDuration(vastIcon.duration, logger);
        final long offset = VastTimeUtils.parseOffset(vastIcon.offset, duration, logger);
        // Position and program are copied from the icon unchanged; only offset and duration are
        // converted.
        return new VastMediaFileInfo.Builder()
                .setAd(vastAd)
                .setProgram(vastIcon.program)
                .setMediaFile(vastMediaFile)
                .setScenario(scenario)
                .setYPosition(vastIcon.yPosition)
                .setXPosition(vastIcon.xPosition)
                .setOffset(offset)
                .setDuration(duration)
                .build();
    }

}
