/*
 * Dispatches one stream element to an action chosen by the fixed id, and each action uses both the
 * held target and a second captured argument. Case 0 reacts to a boolean flag. On true it cancels
 * the target's running subscription, totals the engaged time from the captured state and tracks
 * one event carrying a nested aggregations property. On false it does nothing. Ids 1 to 3 and the
 * default each pass the target, argument and element to a static helper.
 */
package app.internal;

import app.internal.z_2;

import com.welredor.android.EventProperties;

import app.runtime.TuplesKt;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;

import welredor.engine.i_2;

import io.reactivex.functions.Consumer;

/**
 * Stream consumers acting on {@link #target} with {@link #argument}, the one applied being selected by {@link #id}.
 */
public final class AggregationConsumer implements Consumer {
    public final int id;
    public final Object target;
    public final Object argument;

    public AggregationConsumer(Object target, Object argument, int id) {
        this.id = id;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void accept(Object o) {
        switch (id) {
            case 0:
                {
                    z_2 session = (z_2) target;
                    z_2.a_2 immutableState = (z_2.a_2) this.argument;
                    Boolean engagementEnabled = (Boolean) o;
                    if (engagementEnabled) {
                        // The earlier subscription is disposed before the event is tracked, so it
                        // stops emitting once this aggregation runs; a null subscription is
                        // skipped.
                        io.reactivex.disposables.Disposable subscription = session.k;
                        if (subscription != null) {
                            subscription.dispose();
                        }
                        // The captured argument must be a z_2.a_2.b_2. The a_3 variant already
                        // holds its full total, b_3 adds the span since its resume, and any other
                        // variant throws NoWhenBranchMatchedException.
                        z_2.a_2.b_2 activeState = (z_2.a_2.b_2) immutableState;
                        long accumulatedTime;
                        if (activeState instanceof z_2.a_2.b_2.a_3) {
                            accumulatedTime = activeState.getAccumulatedTime();
                        } else {
                            if (!(activeState instanceof z_2.a_2.b_2.b_3)) {
                                throw new NoWhenBranchMatchedException();
                            }
                            // time elapsed since the last resume is added to what was already accumulated
                            long sinceResume = ((Number) session.i.invoke()).longValue()
                                    - ((z_2.a_2.b_2.b_3) immutableState).getResumedTimeStamp();
                            accumulatedTime = activeState.getAccumulatedTime() + sinceResume;
                        }
                        // Conversion truncates toward zero. With 40000 ms accumulated, a resume at
                        // 100000 and a reading of 125999, the total is 65999 ms and engaged_time
                        // is 65 seconds.
                        long engagedSeconds = TimeUnit.SECONDS.convert(accumulatedTime, TimeUnit.MILLISECONDS);
                        EventProperties eventProperties = session.h;
                        EventProperties.Builder builder;
                        if (eventProperties == null) {
                            builder = null;
                        } else {
                            builder = eventProperties.toBuilder$core_productionRelease();
                        }
                        // Existing properties on the target are copied through their builder, so
                        // the aggregations entry is added beside them; when there are none, a
                        // fresh builder starts empty.
                        EventProperties.Builder propertiesBuilder = builder == null ? new EventProperties.Builder() : builder;
                        EventProperties properties = propertiesBuilder.with("aggregations",
                                EventProperties.Companion.from(TuplesKt.to(session.b,
                                EventProperties.Companion.from(TuplesKt.to("completion", Float.valueOf(activeState.getPercentageViewed())),
                                TuplesKt.to("engaged_time", Long.valueOf(engagedSeconds)))))).build();
                        session.track(session.c, properties);
                    }
                    return;
                }
            case 1:
                com.welredor.android.common.c_2.a((xi.a_2) target, (String) this.argument, (List) o);
                return;
            case 2:
                com.welredor.android.engine.f_2.b((com.welredor.android.engine.f_2) target, (mi.j_2) this.argument, (g4.j_2) o);
                return;
            case 3:
                com.welredor.android.engine.f_2.a((com.welredor.android.engine.f_2) target, (i_2) this.argument, (g4.k_2) o);
                return;
            default:
                com.welredor.android.engine.i_2.a((com.welredor.android.engine.i_2) target, (mi.x_2) this.argument, (g4.d_2) o);
                return;
        }
    }
}
