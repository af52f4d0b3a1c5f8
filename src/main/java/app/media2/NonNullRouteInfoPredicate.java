/*
 * Accepts any non-null route descriptor; a non-null object of another type throws
 * ClassCastException.
 */
package app.media2;

import java.util.function.Predicate;

public final class NonNullRouteInfoPredicate implements Predicate {

    public static final NonNullRouteInfoPredicate INSTANCE = new NonNullRouteInfoPredicate();

    @Override
    public final boolean test(Object o) {
        return (androidx.mediarouter.media.d_2) o != null;
    }
}
