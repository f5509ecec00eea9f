/* Stand-in for the Smaato SDK's icon: an <Icon> element; resources are its Static/HTML/IFrame resources. */
package com.smaato.sdk.video.vast.model;

import java.util.List;

public final class VastIcon {
    public final String program;
    public final String xPosition;
    public final String yPosition;
    public final String offset;
    public final String duration;
    public final List<IconScenario> resources;

    public VastIcon(String program, String xPosition, String yPosition, String offset, String duration,
                    List<IconScenario> resources) {
        this.program = program;
        this.xPosition = xPosition;
        this.yPosition = yPosition;
        this.offset = offset;
        this.duration = duration;
        this.resources = resources;
    }
}
