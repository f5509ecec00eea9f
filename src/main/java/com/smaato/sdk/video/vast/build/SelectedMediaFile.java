package com.smaato.sdk.video.vast.build;

import androidx.annotation.Nullable;

import com.smaato.sdk.video.vast.model.VastMediaFile;

import java.util.Set;

/**
 * The media file MediaFileSelector chose, or the error codes of why none was chosen. Both may be
 * absent (an empty media file list).
 */
public final class SelectedMediaFile {

    @Nullable
    public final VastMediaFile mediaFile;
    @Nullable
    public final Set<Integer> errorCodes;

    private SelectedMediaFile(@Nullable VastMediaFile mediaFile, @Nullable Set<Integer> errorCodes) {
        this.mediaFile = mediaFile;
        this.errorCodes = errorCodes;
    }

    public final static class Builder {
        private VastMediaFile mediaFile;
        private Set<Integer> errorCodes;

        public final Builder setMediaFile(@Nullable VastMediaFile mediaFile) {
            this.mediaFile = mediaFile;
            return this;
        }

        public final Builder setErrorCodes(@Nullable Set<Integer> errorCodes) {
            this.errorCodes = errorCodes;
            return this;
        }

        public final SelectedMediaFile build() {
            return new SelectedMediaFile(mediaFile, errorCodes);
        }
    }
}
