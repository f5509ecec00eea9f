/* Stand-in for the Smaato SDK's set helpers: an unmodifiable copy, empty for null. */
package com.smaato.sdk.core.util.collections;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Sets {
    private Sets() {
    }

    public static <T> Set<T> toImmutableSet(Set<T> set) {
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(set));
    }
}
