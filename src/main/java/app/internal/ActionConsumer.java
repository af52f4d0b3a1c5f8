/*
 * Dispatches one stream element to a single action chosen by the integer id fixed at construction.
 * Each action casts both the held target and the element to the types it expects, so the id and
 * target must match or the first element fails with ClassCastException. Ids 0 to 8 each select one
 * case, and any other id falls to the final case, which feeds lookalike data into the provider's
 * subject. Most cases forward the element to a subject or a static helper. Case 0 also computes an
 * engagement duration and may replace the target's state.
 */
package app.internal;

import arrow.core.Either;

import app.internal.b_2;
import app.internal.z_2;

import com.welredor.android.EventProperties;
import com.welredor.android.EventType;
import com.welredor.android.engine.ScriptProviderImpl;
import com.welredor.android.engine.i_2;
import com.welredor.android.engine.model.LookalikeData;
import com.welredor.android.identify.AliasPublisher;
import com.welredor.android.internal.Sdk$currentWelredorInformationSyntax$1;
import com.welredor.android.lookalike.LookalikeDataProviderImpl;

import app.runtime.TuplesKt;

import java.util.List;

import kotlin.Pair;

import om.Function2;

import io.reactivex.functions.Consumer;

/**
 * Stream consumers acting on {@link #target}, the one applied being selected by {@link #id}.
 */
public final class ActionConsumer implements Consumer {
    /**
     * Selects the case run in accept and never changes, so one instance performs the same action
     * for every element it receives.
     */
    public final int id;
    public final Object target;

    public ActionConsumer(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void accept(Object o) {
        switch (id) {
            case 0:
                {
                    z_2 session = (z_2) target;
                    Pair pair = (Pair) o;
                    // The engaged_time sent is the interval multiplied by the tick count: an
                    // interval of 30 with a tick count of 4 reports 120.
                    long tickCount = ((Number) pair.component1()).longValue();
                    Long engagementEventInterval = (Long) pair.component2();
                    b_2 tracker = session.e;
                    String eventName = session.b;
                    tracker.track(eventName,
                            EventProperties.Companion.from(TuplesKt.to("engaged_time",
                                    Long.valueOf(engagementEventInterval.longValue() * tickCount))),
                            session.d, session.g, EventType.EDGE_ONLY);
                    z_2.a_2 state = session.l;
                    // Only the b_3 variant of the state is rebuilt with the new tick count; any
                    // other state is left untouched.
                    if (state instanceof z_2.a_2.b_2.b_3) {
                        session.l = z_2.a(session, (z_2.a_2.b_2) state, 0L, tickCount, 0.0F, 5);
                    }
                    return;
                }
            case 1:
                {
                    Function2 func = (Function2) target;
                    Pair pair = (Pair) o;
                    // The pair is spread into the two arguments of the held function, keeping
                    // first and second in order.
                    Object first = pair.getFirst();
                    Object second = pair.getSecond();
                    func.invoke(first, second);
                    return;
                }
            case 2:
                {
                    gi.a_2 cache = (gi.a_2) target;
                    cache.set(o);
                    return;
                }
            case 3:
                com.welredor.android.engine.f_2.c((com.welredor.android.engine.f_2) target, (g4.g_2) o);
                return;
            case 4:
                {
                    ScriptProviderImpl provider = (ScriptProviderImpl) target;
                    String script = (String) o;
                    provider.g.onNext(script);
                    return;
                }
            case 5:
                {
                    i_2 engine = (i_2) target;
                    Pair pair = (Pair) o;
                    engine.b.onNext(pair);
                    return;
                }
            case 6:
                com.welredor.android.event.i_2.a((com.welredor.android.event.i_2) target, (Throwable) o);
                return;
            case 7:
                AliasPublisher.b((AliasPublisher) target, (Either) o);
                return;
            case 8:
                ((Sdk$currentWelredorInformationSyntax$1) target).setSegments((List) o);
                return;
            default:
                {
                    LookalikeDataProviderImpl provider = (LookalikeDataProviderImpl) target;
                    LookalikeData data = (LookalikeData) o;
                    provider.f.onNext(data);
                    return;
                }
        }
    }
}
