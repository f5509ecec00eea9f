/*
 * Carries a value, a set of error codes, or both, from one VAST processing step; ofErrors makes an
 * error-only result and the builder covers the other cases.
 */
package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Sets;

import java.util.Set;

public final class VastResult<Result> {

    @NonNull
    public final Set<Integer> errors;
    @Nullable
    public final Result value;

    @NonNull
    public static <Result> VastResult<Result> ofErrors(@NonNull Set<Integer> errors) {
        // The value is null, so callers must read errors to learn the outcome.
        return new VastResult<>(errors, null);
    }

    private VastResult(@NonNull Set<Integer> errors, @Nullable Result result) {
        this.errors = Objects.requireNonNull(errors);
        this.value = result;
    }

    public final static class Builder<Result> {

        private Set<Integer> errors;
        private Result result;

        @NonNull
        public final Builder<Result> setValue(@Nullable Result result) {
            this.result = result;
            return this;
        }

        @NonNull
        public final Builder<Result> setErrors(@NonNull Set<Integer> errors) {
            this.errors = errors;
            return this;
        }

        @NonNull
        public final VastResult<Result> build() {
            // A builder with neither a value nor errors fails here; setting either one passes this
            // check.
            if (result == null && errors == null) {
                throw new IllegalStateException("VastResult should contain value or list of errors at least");
            }
            // Errors pass through Sets.toImmutableSet before the constructor checks them for null.
            return new VastResult<>(Sets.toImmutableSet(this.errors), result);
        }

    }
}
