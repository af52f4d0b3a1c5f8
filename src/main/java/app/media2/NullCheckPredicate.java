/*
 * Predicate that accepts non-null MediaRoute2Info values; both constants behave the same, because
 * every kind reaches one return.
 */
package app.media2;

import android.media.MediaRoute2Info;

import java.util.function.Predicate;

public final class NullCheckPredicate implements Predicate {

    public static final NullCheckPredicate FIRST_KIND = new NullCheckPredicate(0);
    public static final NullCheckPredicate SECOND_KIND = new NullCheckPredicate(1);
    /**
     * Stored but has no effect on test; every value gives the same result.
     */
    public final int kind;

    public NullCheckPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object o) {
        switch (this.kind) {
            case 0:
            case 1:
            default:
                return ((MediaRoute2Info) o) != null;
        }
    }
}
