/*
 * Shared RxJava predicate whose integer kind picks the test. Kind 0 passes a Boolean through
 * unchanged. Kind 1 checks that a triple's user id matches the first element of its pair. Any
 * other kind accepts only non-empty lists.
 */
package app.memory;

import com.welredor.android.event.SegmentEventProcessorImpl;

import java.util.List;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

import engine.UserIdAndSessionId;

import io.reactivex.functions.Predicate;

public final class EventPredicate implements Predicate {
    public static final EventPredicate IS_TRUE = new EventPredicate(0);
    public static final EventPredicate SAME_USER = new EventPredicate(1);
    public static final EventPredicate NOT_EMPTY = new EventPredicate(2);
    public final int kind;

    public EventPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object t) {
        switch (this.kind) {
            case 0:
                Boolean value = (Boolean) t;
                Intrinsics.checkNotNullParameter(value, "it");
                return value.booleanValue();
            case 1:
                Triple triple = (Triple) t;
                SegmentEventProcessorImpl.Companion companion = SegmentEventProcessorImpl.Companion;
                Intrinsics.checkNotNullParameter(triple, "it");
                // Compares the user id of the triple's first element with the first element of the
                // Pair in its second slot; areEqual is null-safe, so two null ids count as a
                // match.
                return Intrinsics.areEqual(((UserIdAndSessionId) triple.getFirst()).getUserId(), ((Pair) triple.getSecond()).getFirst());
            // Any kind other than 0 or 1 lands here, including NOT_EMPTY's 2; a null list fails
            // the parameter check and throws instead of returning false.
            default:
                List list = (List) t;
                Intrinsics.checkNotNullParameter(list, "it");
                return !list.isEmpty();
        }
    }
}
