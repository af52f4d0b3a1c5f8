/*
 * Predicate that keeps only non-system routes; its input must be a non-null MediaRoute2Info.
 */
package app.media2;

import android.media.MediaRoute2Info;

import java.util.function.Predicate;

public final class NonSystemRoutePredicate implements Predicate {

    public static final NonSystemRoutePredicate INSTANCE = new NonSystemRoutePredicate();

    @Override
    public final boolean test(Object o) {
        return !((MediaRoute2Info) o).isSystemRoute();
    }
}
