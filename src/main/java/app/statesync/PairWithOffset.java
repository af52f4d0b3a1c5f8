/*
 * Maps each Option element to a Pair of that Option and the offset fixed at construction, boxing
 * the long.
 */
package app.statesync;

import arrow.core.Option;

import kotlin.Pair;

import io.reactivex.functions.Function;

public final class PairWithOffset implements Function {
    /**
     * The same value is attached to every element mapped.
     */
    public final long offset;

    public PairWithOffset(long j) {
        this.offset = j;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        long currentOffset = this.offset;
        Option option = (Option) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(option, "it");
        return new Pair<>(option, currentOffset);
    }
}
