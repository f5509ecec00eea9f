/* Stand-in for the Smaato SDK's chained comparator: the first comparator that tells two items apart decides. */
package com.smaato.sdk.video.vast.build.compare;

import java.util.Comparator;

public final class ChainedComparator<T> implements Comparator<T> {
    private final Comparator<T>[] comparators;

    @SafeVarargs
    public ChainedComparator(Comparator<T>... comparators) {
        this.comparators = comparators;
    }

    @Override
    public int compare(T first, T second) {
        for (Comparator<T> comparator : comparators) {
            final int result = comparator.compare(first, second);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
