/* Stand-in for the Smaato SDK's media file info: a media file with its ad and icon placement, filled by its builder (offset and duration in ms). */
package com.smaato.sdk.video.vast.model;

public final class VastMediaFileInfo {
    public VastAd ad;
    public VastMediaFile mediaFile;
    public IconScenario scenario;
    public String program;
    public String xPosition;
    public String yPosition;
    public long offset;
    public long duration;

    public static final class Builder {
        private final VastMediaFileInfo info = new VastMediaFileInfo();

        public Builder setAd(VastAd ad) {
            info.ad = ad;
            return this;
        }

        public Builder setMediaFile(VastMediaFile mediaFile) {
            info.mediaFile = mediaFile;
            return this;
        }

        public Builder setScenario(IconScenario scenario) {
            info.scenario = scenario;
            return this;
        }

        public Builder setProgram(String program) {
            info.program = program;
            return this;
        }

        public Builder setXPosition(String xPosition) {
            info.xPosition = xPosition;
            return this;
        }

        public Builder setYPosition(String yPosition) {
            info.yPosition = yPosition;
            return this;
        }

        public Builder setOffset(long offset) {
            info.offset = offset;
            return this;
        }

        public Builder setDuration(long duration) {
            info.duration = duration;
            return this;
        }

        public VastMediaFileInfo build() {
            return info;
        }
    }
}
