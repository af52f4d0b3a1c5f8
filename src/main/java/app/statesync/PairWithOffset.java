package app.statesync;

import arrow.core.Option;

import kotlin.Pair;

import vk.o_2;

public final class PairWithOffset implements o_2 {
    public final long offset;

    public PairWithOffset(long j) {
        this.offset = j;
    }

    @Override // vk.o_2
    public final Object apply(Object obj) {
        // Every Option passed in gets the same offset, which is fixed when this object is created.
        long currentOffset = this.offset;
        Option option = (Option) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(option, "it");
        return new Pair<>(option, currentOffset);
    }
}
