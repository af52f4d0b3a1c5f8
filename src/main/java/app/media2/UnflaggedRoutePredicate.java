/*
 * Predicate that accepts route info whose d field has the bit with value 4 clear; for example, d =
 * 3 is accepted and d = 5 is rejected.
 */
package app.media2;

import java.util.function.Predicate;

public final class UnflaggedRoutePredicate implements Predicate {

    public static final UnflaggedRoutePredicate INSTANCE = new UnflaggedRoutePredicate();

    @Override
    public final boolean test(Object o) {
        androidx.mediarouter.media.c_2.c_3 routeInfo = (androidx.mediarouter.media.c_2.c_3) o;
        boolean isPaused = androidx.mediarouter.media.c_2.f;
        if ((routeInfo.d & 4) == 0) {
            return true;
        }
        return false;
    }
}
