/*
 * Maps stream elements through one of eighteen stateless functions, each held in a shared constant
 * and picked by the id given at construction. The functions pull single settings from an
 * SdkConfiguration, build a ticking engagement stream, wrap sync engines, convert stored events
 * into models, copy or reshape pairs, flag user changes and turn a connectivity status into a
 * boolean. Ids 0 to 16 each have a case, and any other id, including 17 used by
 * THIRD_PARTY_CONNECTED, takes the connectivity check. Each function casts its input, so a mapper
 * must only receive the element type its case expects.
 */
package app.internal;

import com.welredor.android.TriggersProviderImpl;
import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.errorreporting.ErrorReporterImpl;
import com.welredor.android.event.db.model.EventEntity;
import com.welredor.android.network.NetworkConnectivityProvider;
import com.welredor.android.rhinoengine.RhinoEventSyncEngine;
import com.welredor.android.rhinoengine.RhinoStateSyncEngine;
import com.welredor.android.thirdparty.ThirdPartyDataProvider;

import app.runtime.TuplesKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import pm.Intrinsics;

import io.reactivex.Single;

import rx.schedulers.Schedulers;

import io.reactivex.functions.Function;

/**
 * Stream mapping functions, the one applied being selected by {@link #id}.
 */
public final class StreamMapper implements Function {
    public static final StreamMapper CTV_ENGAGEMENT_ENABLED = new StreamMapper(0);
    public static final StreamMapper ENGAGEMENT_INTERVAL = new StreamMapper(1);
    public static final StreamMapper TRIGGERS = new StreamMapper(2);
    public static final StreamMapper TRIM_MEMORY_LEVELS = new StreamMapper(3);
    public static final StreamMapper EVENT_ENGINE_JUST = new StreamMapper(4);
    public static final StreamMapper EVENTS_TO_MODELS = new StreamMapper(5);
    public static final StreamMapper EVENT_ENGINE_CACHE_SIZE_LIMIT = new StreamMapper(6);
    public static final StreamMapper EVENT_PAIR_COPY = new StreamMapper(7);
    public static final StreamMapper STATE_ENGINE_JUST = new StreamMapper(8);
    public static final StreamMapper STATE_ENGINE_CACHE_SIZE_LIMIT = new StreamMapper(9);
    public static final StreamMapper STATE_PAIR_COPY = new StreamMapper(10);
    public static final StreamMapper ERROR_REPORT = new StreamMapper(11);
    public static final StreamMapper USER_CHANGED = new StreamMapper(12);
    public static final StreamMapper SYNC_EVENTS_WAIT_SECONDS = new StreamMapper(13);
    public static final StreamMapper POSITIVE = new StreamMapper(14);
    public static final StreamMapper SESSION_ID = new StreamMapper(15);
    public static final StreamMapper CACHED_SOURCE = new StreamMapper(16);
    public static final StreamMapper THIRD_PARTY_CONNECTED = new StreamMapper(17);
    /**
     * Sole state of a mapper; it fixes which case apply runs for every element.
     */
    public final int id;

    public StreamMapper(int id) {
        this.id = id;
    }

    @Override
    public final Object apply(Object o) {
        switch (id) {
            case 0:
                {
                    SdkConfiguration configuration = (SdkConfiguration) o;
                    return configuration.getCtvEngagementEnabled();
                }
            case 1:
                {
                    // The first tick comes one full interval after subscription and the counter
                    // starts at 0. With an interval of 30, the pairs (0, 30), (1, 30) and (2, 30)
                    // arrive at 30, 60 and 90 seconds on the computation scheduler.
                    Long engagementEventInterval = (Long) o;
                    // ticks every interval, each paired with the interval itself
                    io.reactivex.Observable<Long> ticks = io.reactivex.Observable.interval(engagementEventInterval.longValue(),
                            engagementEventInterval.longValue(), TimeUnit.SECONDS, Schedulers.computation());
                    io.reactivex.Observable latestInterval = io.reactivex.Observable.just(engagementEventInterval);
                    // The just source emits at once on subscription, so every tick already has a
                    // latest interval to pair with and none is dropped by withLatestFrom.
                    return io.reactivex.rxkotlin.Observables.withLatestFrom(ticks, latestInterval);
                }
            case 2:
                return TriggersProviderImpl.d((Pair) o);
            case 3:
                {
                    SdkConfiguration configuration = (SdkConfiguration) o;
                    return configuration.getTrimMemoryLevels();
                }
            case 4:
                {
                    RhinoEventSyncEngine engine = (RhinoEventSyncEngine) o;
                    return i0_2.just(engine);
                }
            case 5:
                {
                    Iterable events = (List) o;
                    // The size passed is only a capacity hint. Each entity is mapped in input
                    // order, and an empty list yields an empty list.
                    ArrayList mapped = new ArrayList<>(em.k_2.collectionSizeOrDefault(events, 10));
                    for (EventEntity entity : (Iterable<EventEntity>) events) {
                        mapped.add(ri.a_2.mapToEvent(entity));
                    }
                    return mapped;
                }
            case 6:
                {
                    SdkConfiguration configuration = (SdkConfiguration) o;
                    return configuration.getEventsCacheSizeLimit();
                }
            case 7:
                {
                    Pair pair = (Pair) o;
                    // Builds a new Pair holding the same two components, so the result is a
                    // different instance from the input; id 10 does the same.
                    return new Pair<>(pair.getFirst(), pair.getSecond());
                }
            case 8:
                {
                    RhinoStateSyncEngine engine = (RhinoStateSyncEngine) o;
                    return i0_2.just(engine);
                }
            case 9:
                {
                    SdkConfiguration configuration = (SdkConfiguration) o;
                    return configuration.getEventsCacheSizeLimit();
                }
            case 10:
                {
                    Pair pair = (Pair) o;
                    return new Pair<>(pair.getFirst(), pair.getSecond());
                }
            case 11:
                return ErrorReporterImpl.a((String) o);
            case 12:
                {
                    Pair pair = (Pair) o;
                    // The element must be a Pair of previous and current values. The flag is true
                    // exactly when the two user ids differ, as compared by Intrinsics.areEqual.
                    pi.w_2 previous = (pi.w_2) pair.component1();
                    pi.w_2 current = (pi.w_2) pair.component2();
                    // current value, flagged when the user id differs from the previous one
                    return new Pair<>(current, !Intrinsics.areEqual(current.getUserId(), previous.getUserId()));
                }
            case 13:
                {
                    SdkConfiguration configuration = (SdkConfiguration) o;
                    return configuration.getSyncEventsWaitInSeconds();
                }
            case 14:
                {
                    Integer value = (Integer) o;
                    // Only strictly positive values map to true; zero and negatives map to false.
                    return value.intValue() > 0;
                }
            case 15:
                {
                    pi.w_2 userIdAndSessionId = (pi.w_2) o;
                    // Only the session id is kept from the element, wrapped in a new g4.c_2.
                    return new g4.c_2<>(userIdAndSessionId.getSessionId());
                }
            case 16:
                {
                    Map map = (Map) o;
                    // Pairs the map with ThirdPartyDataProvider.Source.CACHE as the second
                    // component, so every map passing through this case carries the same source
                    // tag.
                    return TuplesKt.to(map, ThirdPartyDataProvider.Source.CACHE);
                }
            default:
                {
                    NetworkConnectivityProvider.Status status = (NetworkConnectivityProvider.Status) o;
                    // Any status other than NOT_CONNECTED yields true, the same rule
                    // ConfigSelector applies in its connectivity cases.
                    return status != NetworkConnectivityProvider.Status.NOT_CONNECTED;
                }
        }
    }
}
