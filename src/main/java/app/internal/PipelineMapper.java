/*
 * Gathers thirteen stream-step bodies selected by id, several of which form stages of event
 * processing. One stage reads unprocessed events, filters out those already being sent and marks
 * the rest in a shared set. Another waits for the first query-segments value matching the current
 * user and session. A third destructures the engine tuple built by ArgumentMapper case 1 or by
 * case 3 here and defers the script-engine work. The remaining cases pair values, report errors,
 * publish aliases, watch network errors, and add the device id to state.
 */
package app.internal;

import arrow.core.Tuple4;

import com.welredor.android.TriggersProviderImpl;
import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.engine.i_2;
import com.welredor.android.engine.model.LookalikeData;
import com.welredor.android.event.SessionIdProviderImpl;
import com.welredor.android.event.db.model.EventEntity;
import com.welredor.android.identify.AliasPublisher;
import com.welredor.android.network.NetworkErrorHandlerImpl;

import io.reactivex.BackpressureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Single;

import engine.QueryResultMapper;
import welredor.engine.QuerySegmentsSource;
import engine.ScriptEngine;

import errors.ErrorReportFunction;
import errors.ErrorReporter;

import events.UnprocessedEventSource;
import engine.UserIdAndSessionId;
import events.UserSessionPredicate;

public final class PipelineMapper implements io.reactivex.functions.Function {
    /**
     * Branch selector; ids from 12 upward all reach the state Triple body.
     */
    public final int id;
    /**
     * Captured context object, cast per case; a wrong type for the id throws ClassCastException
     * inside apply.
     */
    public final Object target;

    public PipelineMapper(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.id) {
            case 0:
                // Delegates unchanged to the static helper with the captured string and the
                // emitted map.
                return TriggersProviderImpl.c((String) this.target, (Map) obj);
            case 1:
                {
                    UserIdAndSessionId userIdAndSessionId = (UserIdAndSessionId) this.target;
                    List list = (List) obj;
                    com.welredor.android.engine.f_2.a_2 companion = com.welredor.android.engine.f_2.Companion;
                    Intrinsics.checkNotNullParameter(userIdAndSessionId, "$userIdAndSessionId");
                    Intrinsics.checkNotNullParameter(list, "it");
                    // Same Pair shape as ChainMapper case 3.
                    return new Pair<>(userIdAndSessionId, list);
                }
            case 2:
                {
                    i_2 processor = (i_2) this.target;
                    Tuple4 tuple = (Tuple4) obj;
                    i_2.a_2 companion = i_2.Companion;
                    Intrinsics.checkNotNullParameter(processor, "this$0");
                    Intrinsics.checkNotNullParameter(tuple, "$dstr$engine$tpd$lookalikes$segments");
                    ScriptEngine engine = (ScriptEngine) tuple.component1();
                    Map map = (Map) tuple.component2();
                    LookalikeData data = (LookalikeData) tuple.component3();
                    Pair pair = (Pair) tuple.component4();
                    // Completable.defer builds the inner work only when something subscribes, so
                    // each subscription starts fresh work with these four values.
                    return io.reactivex.Completable.defer(new com.welredor.android.engine.g_2(processor, engine, map, data, pair));
                }
            case 3:
                {
                    ScriptEngine engine = (ScriptEngine) this.target;
                    g4.d_2 tuple = (g4.d_2) obj;
                    i_2.a_2 companion = i_2.Companion;
                    Intrinsics.checkNotNullParameter(engine, "$engine");
                    Intrinsics.checkNotNullParameter(tuple,
                            "$dstr$_u24__u24$_u24__u24$_u24__u24$_u24__u24$_u24__u24$tpd$lookalikes$segments$_u24__u24$_u24__u24");
                    Map map = (Map) tuple.component6();
                    LookalikeData data = (LookalikeData) tuple.component7();
                    Pair pair = (Pair) tuple.component8();
                    // Keeps only components six to eight of the larger tuple and puts the engine
                    // first, giving the Tuple4 layout case 2 destructures.
                    return new Tuple4<>(engine, map, data, pair);
                }
            case 4:
                {
                    ErrorReporter reporter = (ErrorReporter) this.target;
                    List errors = (List) obj;
                    Intrinsics.checkNotNullParameter(reporter, "this$0");
                    Intrinsics.checkNotNullParameter(errors, "errors");
                    // Each error becomes its own Completable; the result completes once all have
                    // completed, immediately for an empty list, and fails if any of them fails.
                    return io.reactivex.Observable.fromIterable(errors).flatMapCompletable(new ErrorReportFunction(reporter, 1));
                }
            case 5:
                {
                    UnprocessedEventSource source = (UnprocessedEventSource) this.target;
                    Boolean flag = (Boolean) obj;
                    Intrinsics.checkNotNullParameter(source, "this$0");
                    Intrinsics.checkNotNullParameter(flag, "it");
                    // The flag's value is ignored; any emission switches to the DAO's
                    // unprocessed-events query.
                    return source.dao.unprocessedEvents();
                }
            case 6:
                {
                    Function1 function = (Function1) this.target;
                    SdkConfiguration configuration = (SdkConfiguration) obj;
                    Intrinsics.checkNotNullParameter(function, "$tmp0");
                    // The cast assumes the function returns an Integer; any other result type
                    // throws ClassCastException here.
                    return (Integer) function.invoke(configuration);
                }
            case 7:
                {
                    QuerySegmentsSource querySegmentsProvider = (QuerySegmentsSource) this.target;
                    Pair pair = (Pair) obj;
                    Intrinsics.checkNotNullParameter(querySegmentsProvider, "$querySegmentsProvider");
                    Intrinsics.checkNotNullParameter(pair, "$dstr$events$userIdAndSession");
                    List events = (List) pair.component1();
                    UserIdAndSessionId userIdAndSession = (UserIdAndSessionId) pair.component2();
                    // firstOrError takes the first segments value accepted for this user and
                    // session; if the source completes with no match, the Single fails with
                    // NoSuchElementException.
                    return querySegmentsProvider.querySegmentsObservable()
                            .filter(new UserSessionPredicate(userIdAndSession)).firstOrError()
                            .map(new QueryResultMapper(events, userIdAndSession, 1));
                }
            case 8:
                {
                    Set sendingEventIds = (Set) this.target;
                    Iterable iterable = (List) obj;
                    Intrinsics.checkNotNullParameter(sendingEventIds, "$sendingEventIds");
                    Intrinsics.checkNotNullParameter(iterable, "allEvents");
                    ArrayList list;
                    // The lock on the shared set makes the check and the marking one step, so two
                    // callers locking the same set cannot both pick the same event.
                    synchronized (sendingEventIds) {
                        // Keep only events that are not already being sent, then mark every event as sending.
                        list = new ArrayList<>();
                        for (Object element : iterable) {
                            Object candidate;
                            Object kept = candidate = element;
                            // Ids are boxed to Long both here and when added below, so contains
                            // compares like with like. Example: set {1, 2}, incoming ids [2, 3]
                            // returns only event 3 and leaves the set as {1, 2, 3}.
                            if (!sendingEventIds.contains(((EventEntity) candidate).getId())) {
                                list.add(kept);
                            }
                        }
                        ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                        for (EventEntity entity : (Iterable<EventEntity>) iterable) {
                            ids.add(Long.valueOf(entity.getId()));
                        }
                        sendingEventIds.addAll(ids);
                    }
                    return list;
                }
            case 9:
                {
                    SessionIdProviderImpl provider = (SessionIdProviderImpl) this.target;
                    String userId = (String) obj;
                    SessionIdProviderImpl.a_2 companion = SessionIdProviderImpl.Companion;
                    Intrinsics.checkNotNullParameter(provider, "this$0");
                    Intrinsics.checkNotNullParameter(userId, "userId");
                    // startWith emits TRUE before anything from upstream, so the mapping runs once
                    // on subscription without waiting for a first upstream value.
                    return provider.k.startWith(Boolean.TRUE)
                            .map(new com.welredor.android.config.a_2(userId, provider, 2));
                }
            case 10:
                {
                    AliasPublisher publisher = (AliasPublisher) this.target;
                    List aliases = (List) obj;
                    Intrinsics.checkNotNullParameter(publisher, "this$0");
                    Intrinsics.checkNotNullParameter(aliases, "aliases");
                    // An empty alias list short-circuits to an empty result without the publish
                    // call; otherwise the call's result goes through ChainMapper case 5 with the
                    // same list.
                    return aliases.isEmpty() ? i0_2.just(CollectionsKt.emptyList())
                            : publisher.d(publisher.c.userId(), aliases).map(new ChainMapper(aliases, 5));
                }
            case 11:
                {
                    NetworkErrorHandlerImpl handler = (NetworkErrorHandlerImpl) this.target;
                    Long tick = (Long) obj;
                    NetworkErrorHandlerImpl.a_2 companion = NetworkErrorHandlerImpl.Companion;
                    Intrinsics.checkNotNullParameter(handler, "this$0");
                    Intrinsics.checkNotNullParameter(tick, "$noName_0");
                    // The tick value is ignored. With the ERROR strategy, items arriving faster
                    // than downstream requests end the stream with MissingBackpressureException.
                    // observeOn moves the filtered, mapped errors onto the io scheduler.
                    return handler.a.getObservable().toFlowable(BackpressureStrategy.ERROR)
                            .filter(StaticPredicate.NETWORK_ERROR_FILTER).map(SharedMapper.NETWORK_ERROR_MAPPER)
                            .observeOn(io.reactivex.schedulers.Schedulers.io());
                }
            default:
                {
                    com.welredor.android.state.a_2 state = (com.welredor.android.state.a_2) this.target;
                    Pair pair = (Pair) obj;
                    Intrinsics.checkNotNullParameter(state, "this$0");
                    Intrinsics.checkNotNullParameter(pair, "$dstr$userId$legacyState");
                    String userId = (String) pair.component1();
                    String legacyState = (String) pair.component2();
                    // The device id is read when each pair arrives, so the third element reflects
                    // its value at that moment.
                    return new Triple<>(userId, legacyState, state.b.getDeviceId().getValue());
                }
        }
    }
}
