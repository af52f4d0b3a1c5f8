package app.runtime;

import kotlin.Pair;

/**
 * The engine pipeline's name for TuplesKt.to.
 */
public final class g_2 {

    private g_2() {
    }

    public static <A, B> Pair<A, B> to(A first, B second) {
        // Delegates, so both names always build the same pair.
        return TuplesKt.to(first, second);
    }
}
