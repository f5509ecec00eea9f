/* Stand-in for the Smaato SDK's scenario icon: an icon's placement and timing for an ad, filled by its builder (offset and duration in ms). */
package com.smaato.sdk.video.vast.model;

public final class VastScenarioIcon {
    public VastAd ad;
    public IconScenario scenario;
    public String program;
    public String xPosition;
    public String yPosition;
    public long offset;
    public long duration;

    public static final class Builder {
        private final VastScenarioIcon icon = new VastScenarioIcon();

        public Builder setAd(VastAd ad) {
            icon.ad = ad;
            return this;
        }

        public Builder setScenario(IconScenario scenario) {
            icon.scenario = scenario;
            return this;
        }

        public Builder setProgram(String program) {
            icon.program = program;
            return this;
        }

        public Builder setXPosition(String xPosition) {
            icon.xPosition = xPosition;
            return this;
        }

        public Builder setYPosition(String yPosition) {
            icon.yPosition = yPosition;
            return this;
        }

        public Builder setOffset(long offset) {
            icon.offset = offset;
            return this;
        }

        public Builder setDuration(long duration) {
            icon.duration = duration;
            return this;
        }

        public VastScenarioIcon build() {
            return icon;
        }
    }
}
