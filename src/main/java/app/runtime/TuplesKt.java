package app.runtime;

import kotlin.Pair;

/**
 * Builds the pairs that the engine's event properties take, as Kotlin's {@code a to b} does.
 */
public final class TuplesKt {

    private TuplesKt() {
    }

    /**
     * Neither value is checked; nulls go into the pair as given.
     */
    public static <A, B> Pair<A, B> to(A first, B second) {
        return new Pair<>(first, second);
    }
}
