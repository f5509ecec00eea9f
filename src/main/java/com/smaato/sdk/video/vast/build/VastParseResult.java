/*
 * Holds the outcome of a VAST parse as a set of URLs, a set of error codes and optional parsed
 * data, assembled through a mutable builder into a result whose fields cannot be reassigned.
 */
package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Sets;
import com.smaato.sdk.video.vast.model.VastParsedData;

import java.util.Set;

public final class VastParseResult {

    @NonNull
    public final Set<String> urls;
    @NonNull
    public final Set<Integer> errorCodes;
    /**
     * This field can be null.
     */
    @Nullable
    public final VastParsedData parsed;

    private VastParseResult(@NonNull Set<String> urls,
                            @NonNull Set<Integer> errorCodes,
                            @Nullable VastParsedData parsed) {
        // Both sets must be non-null after the builder's conversion; only the parsed data may be
        // absent.
        this.urls = Objects.requireNonNull(urls);
        this.errorCodes = Objects.requireNonNull(errorCodes);
        this.parsed = parsed;
    }

    public final static class Builder {
        private Set<String> urls;
        private Set<Integer> errorCodes;
        private VastParsedData parsed;

        public final Builder setParsed(VastParsedData parsed) {
            this.parsed = parsed;
            return this;
        }

        public final Builder setUrls(Set<String> urls) {
            this.urls = urls;
            return this;
        }

        public final Builder setErrorCodes(Set<Integer> errorCodes) {
            this.errorCodes = errorCodes;
            return this;
        }

        public final VastParseResult build() {
            // Each set passes through Sets.toImmutableSet before being stored; build does not
            // clear the builder's fields, so the builder can be reused.
            return new VastParseResult(Sets.toImmutableSet(this.urls), Sets.toImmutableSet(this.errorCodes), this.parsed);
        }

    }
}
