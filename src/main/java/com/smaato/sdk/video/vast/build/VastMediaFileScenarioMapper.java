/*
 * Builds a VastScenarioIcon for an icon of a given ad, picking the scenario from the icon's
 * resources with the injected picker and converting the icon's duration and offset text to
 * numbers. It follows the same steps as the media-file mapper but attaches no media file.
 */
package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.video.vast.model.IconScenario;
import com.smaato.sdk.video.vast.model.VastAd;
import com.smaato.sdk.video.vast.model.VastIcon;
import com.smaato.sdk.video.vast.model.VastScenarioIcon;
import com.smaato.sdk.video.vast.utils.VastTimeUtils;

/**
 * The way to create VastScenarioIcon for particular scenario
 */

public class VastMediaFileScenarioMapper {
    private final VastIconScenarioPicker scenarioPicker;

    public VastMediaFileScenarioMapper(@NonNull VastIconScenarioPicker scenarioPicker) {
        this.scenarioPicker = Objects.requireNonNull(scenarioPicker, "Parameter vastIconScenarioPicker should not be null for VastMediaFileScenarioMapper::new");
    }

    @Nullable
    public final VastScenarioIcon mapScenario(@NonNull Logger logger,
                                              @NonNull VastIcon vastIcon,
                                              @NonNull VastAd vastAd) {
        Objects.requireNonNull(logger);
        Objects.requireNonNull(vastAd);

        // The picker sees only the icon's resources; position, program and timing do not affect
        // which scenario is chosen.
        IconScenario scenario = scenarioPicker.pick(logger, vastIcon.resources);

        final long duration = VastTimeUtils.parseDuration(vastIcon.duration, logger);
        // The offset parse receives the already parsed duration, so duration must be computed
        // first.
        final long offset = VastTimeUtils.parseOffset(vastIcon.offset, duration, logger);
        return new VastScenarioIcon.Builder()
                .setAd(vastAd)
                .setScenario(scenario)
                .setProgram(vastIcon.program)
                .setYPosition(vastIcon.yPosition)
                .setXPosition(vastIcon.xPosition)
                .setOffset(offset)
                .setDuration(duration)
                .build();
    }

}
