/*
 * Rx filter predicates chosen by kind that pass positive numbers or non-empty lists: kind 0 needs
 * a Long above zero, kind 1 needs a Pair whose first element is above zero as an int, and kinds 2,
 * 3 and every other value need a non-empty List. The five static instances name each kind so
 * callers can share them.
 */
package app.internal;

import java.util.List;

import app.thirdparty.ThirdPartyDataUsagePublisher;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

public final class ThresholdPredicate implements Predicate {
    public static final ThresholdPredicate COUNT_POSITIVE = new ThresholdPredicate(1);
    public static final ThresholdPredicate EVENTS_NOT_EMPTY = new ThresholdPredicate(3);
    public static final ThresholdPredicate INTERVAL_POSITIVE = new ThresholdPredicate(0);
    public static final ThresholdPredicate SEGMENTS_NOT_EMPTY = new ThresholdPredicate(2);
    public static final ThresholdPredicate USAGES_NOT_EMPTY = new ThresholdPredicate(4);
    public final int kind;

    public ThresholdPredicate(int i) {
        this.kind = i;
    }

    @Override // io.reactivex.functions.Predicate
    public final boolean test(Object obj) {
        // Only the list branches set this and fall through to the shared return; the numeric
        // branches return directly.
        boolean isEmpty;
        switch (this.kind) {
            case 0:
                Long engagementEventInterval = (Long) obj;
                Intrinsics.checkNotNullParameter(engagementEventInterval, "engagementEventInterval");
                // Zero and negative intervals are rejected, so 0 fails and 1 passes.
                return engagementEventInterval.longValue() > 0;
            case 1:
                Pair countPair = (Pair) obj;
                Intrinsics.checkNotNullParameter(countPair, "it");
                // intValue truncates, so a fractional first value such as 0.5 becomes 0 and fails.
                return ((Number) countPair.getFirst()).intValue() > 0;
            case 2:
                List segments = (List) obj;
                Intrinsics.checkNotNullParameter(segments, "it");
                isEmpty = segments.isEmpty();
                break;
            case 3:
                List events = (List) obj;
                Intrinsics.checkNotNullParameter(events, "it");
                isEmpty = events.isEmpty();
                break;
            default:
                List usages = (List) obj;
                ThirdPartyDataUsagePublisher.Companion companion = ThirdPartyDataUsagePublisher.Companion;
                Intrinsics.checkNotNullParameter(usages, "it");
                isEmpty = usages.isEmpty();
                break;
        }
        // Inverting the emptiness check makes an empty list filter its element out.
        return !isEmpty;
    }
}
