package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.video.vast.model.IconScenario;

import java.util.List;

/**
 * Picks how an icon is shown from its resources: a static image first, then HTML, then an iframe.
 */
public class VastIconScenarioPicker {

    private static final String[] PREFERRED_TYPES = {"StaticResource", "HTMLResource", "IFrameResource"};

    @Nullable
    final IconScenario pick(@NonNull Logger logger, @Nullable List<IconScenario> resources) {
        if (resources != null) {
            for (String type : PREFERRED_TYPES) {
                for (IconScenario scenario : resources) {
                    if (type.equals(scenario.type)) {
                        return scenario;
                    }
                }
            }
        }
        logger.warning("No usable icon resource");
        return null;
    }
}
