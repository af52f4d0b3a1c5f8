/*
 * Ten rx mapping behaviours share one class: the constructor stores a target and a kind, and
 * apply() casts target and the incoming element to the types that kind expects, then returns
 * either a plain value or a new stream. A target or element of the wrong type fails with
 * ClassCastException at the cast. Every branch except kind 3 null-checks its captured target and
 * its input before using them.
 */
package app.internal;

import arrow.core.Option;

import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.engine.ScriptProviderImpl;
import com.welredor.android.engine.model.LookalikeData;
import com.welredor.android.identify.api.model.SetPropertiesBody;
import com.welredor.android.identify.db.model.AliasEntity;
import com.welredor.android.lookalike.LookalikeDataProviderImpl;
import com.welredor.android.metrics.MetricTrackerImpl;
import com.welredor.android.rhinoengine.RhinoEventSyncEngine;

import app.metrics.Metric;
import app.metrics.SendMetricAction;
import app.thirdparty.ThirdPartyDataUsagePublisher;

import app.runtime.g_2;

import engine.SwitchedFunction;

import welredor.engine.FlatMapFunction;

import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import io.reactivex.functions.Function;

/* Shared stream function; kind selects which transformation apply() performs on target. */
public final class PipelineFunction implements o_2 {
    /**
     * Values 0 to 8 pick their own cases; every other value, negatives included, falls to the
     * default third-party usage branch.
     */
    public final int kind;
    /**
     * Its runtime type must match kind, for example a ScriptProviderImpl for kind 2, or the cast
     * in apply() throws.
     */
    public final Object target;

    public PipelineFunction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                ActiveSessionState.Paused immutableState = (ActiveSessionState.Paused) this.target;
                Pair intervalsPair = (Pair) obj;
                pm.h_2.checkNotNullParameter(immutableState, "$immutableState");
                pm.h_2.checkNotNullParameter(intervalsPair, "$dstr$intervals$engagementEventInterval");
                Long intervals = (Long) intervalsPair.component1();
                Long engagementEventInterval = (Long) intervalsPair.component2();
                // The target must be a Paused.Tracking.Accumulated state or the cast throws; one
                // is added to the incoming interval count before the stored total, so stored 3 and
                // incoming 4 give 8, paired unchanged with the engagement interval.
                return g_2.to(Long.valueOf(((ActiveSessionState.Paused.Tracking.Accumulated) immutableState).getAccumulatedIntervals() + (intervals.longValue() + 1L)), engagementEventInterval);
            case 1:
                om.p_2 func = (om.p_2) this.target;
                Pair itemAndIndex = (Pair) obj;
                pm.h_2.checkNotNullParameter(func, "$func");
                pm.h_2.checkNotNullParameter(itemAndIndex, "$dstr$item$index");
                Object item = itemAndIndex.component1();
                Integer index = (Integer) itemAndIndex.component2();
                pm.h_2.checkNotNullExpressionValue(index, "index");
                // Each (item, index) pair is unpacked and both parts are handed to func's invoke,
                // so the output is whatever func returns for that item and position.
                return func.invoke(item, index);
            case 2:
                ScriptProviderImpl scriptProvider = (ScriptProviderImpl) this.target;
                Long tick = (Long) obj;
                pm.h_2.checkNotNullParameter(scriptProvider, "this$0");
                pm.h_2.checkNotNullParameter(tick, "it");
                // The tick is used only for its null check; each tick re-runs scriptProvider.b(),
                // retries it through retryWhenConnected from d, and turns it into a Maybe whose
                // errors complete empty instead of propagating.
                return scriptProvider.b().compose(scriptProvider.d.retryWhenConnected()).toMaybe().onErrorComplete();
            case 3:
                // All the work is done by a static helper on d_2, which receives the target and
                // the pair unchanged; no null checks happen here.
                return com.welredor.android.event.d_2.c((com.welredor.android.event.d_2) this.target, (Pair) obj);
            case 4:
                com.welredor.android.identify.a_2 identifier = (com.welredor.android.identify.a_2) this.target;
                AliasEntity alias = (AliasEntity) obj;
                pm.h_2.checkNotNullParameter(identifier, "this$0");
                pm.h_2.checkNotNullParameter(alias, "alias");
                // Because doOnSuccess follows onErrorReturn, its side effect also runs when the
                // fallback value built from the identifier has replaced an error; the single
                // result is then emitted as a one-item Flowable.
                return identifier.a.setProperties(alias.getWelredorId(), new SetPropertiesBody(alias.getProperties()))
                        .map(MapFunction.SET_PROPERTIES_RESULT).onErrorReturn(new com.welredor.android.engine.d_2(identifier, 6))
                        .doOnSuccess(new com.welredor.android.common.a_2(identifier, alias, 5)).toFlowable();
            case 5:
                LookalikeDataProviderImpl lookalikeProvider = (LookalikeDataProviderImpl) this.target;
                LookalikeData lookalikeData = (LookalikeData) obj;
                LookalikeDataProviderImpl.a_2 lookalikeCompanion = LookalikeDataProviderImpl.Companion;
                pm.h_2.checkNotNullParameter(lookalikeProvider, "this$0");
                pm.h_2.checkNotNullParameter(lookalikeData, "lookalikeData");
                // The comparison is by identity: when lookalikeData is the same instance as
                // LookalikeDataProviderImpl.g nothing is skipped, otherwise the first session id
                // is dropped. Each later session id switches to a new Single, cancelling the
                // previous one, and lookalikeData itself is emitted first.
                return lookalikeProvider.c.sessionIdObservable().skip(lookalikeData == LookalikeDataProviderImpl.g ? 0L : 1L).switchMapSingle(new SwitchedFunction(lookalikeProvider, lookalikeData, 1)).startWith(lookalikeData);
            case 6:
                com.welredor.android.metrics.a_2 metrics = (com.welredor.android.metrics.a_2) this.target;
                Pair contextsAndConfig = (Pair) obj;
                pm.h_2.checkNotNullParameter(metrics, "this$0");
                pm.h_2.checkNotNullParameter(contextsAndConfig, "$dstr$metricContexts$config");
                List list = (List) contextsAndConfig.component1();
                SdkConfiguration sdkConfiguration = (SdkConfiguration) contextsAndConfig.component2();
                // Each metric context is flat-mapped to a Completable built with the shared
                // configuration; the result completes once all of them do, and an empty list
                // completes at once.
                return io.reactivex.Flowable.fromIterable(list).flatMapCompletable(new FlatMapFunction(metrics, sdkConfiguration, 2));
            case 7:
                MetricTrackerImpl tracker = (MetricTrackerImpl) this.target;
                g4.h_2 metricTuple = (g4.h_2) obj;
                pm.h_2.checkNotNullParameter(tracker, "this$0");
                pm.h_2.checkNotNullParameter(metricTuple, "$dstr$metric$config$chance$totalEvents$totalSegments");
                Metric metric = (Metric) metricTuple.component1();
                SdkConfiguration config = (SdkConfiguration) metricTuple.component2();
                Integer chance = (Integer) metricTuple.component3();
                Integer totalEvents = (Integer) metricTuple.component4();
                Integer totalSegments = (Integer) metricTuple.component5();
                pm.h_2.checkNotNullExpressionValue(metric, "metric");
                pm.h_2.checkNotNullExpressionValue(chance, "chance");
                int chanceValue = chance.intValue();
                pm.h_2.checkNotNullExpressionValue(totalSegments, "totalSegments");
                int segmentsValue = totalSegments.intValue();
                pm.h_2.checkNotNullExpressionValue(totalEvents, "totalEvents");
                int eventsValue = totalEvents.intValue();
                pm.h_2.checkNotNullExpressionValue(config, "config");
                Objects.requireNonNull(tracker);
                // fromAction runs SendMetricAction only on subscription, on the io scheduler; its
                // argument order (chance, config, tracker, events, segments, metric) differs from
                // the tuple order, so keep them aligned when editing.
                io.reactivex.Completable subscribeOn = io.reactivex.Completable.fromAction(new SendMetricAction(chanceValue, config, tracker, eventsValue, segmentsValue, metric)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
                pm.h_2.checkNotNullExpressionValue(subscribeOn, "fromAction {\n           \u2026scribeOn(Schedulers.io())");
                return subscribeOn;
            case 8:
                RhinoEventSyncEngine syncEngine = (RhinoEventSyncEngine) this.target;
                Option maybeUserId = (Option) obj;
                RhinoEventSyncEngine.a_2 engineCompanion = RhinoEventSyncEngine.Companion;
                pm.h_2.checkNotNullParameter(syncEngine, "this$0");
                pm.h_2.checkNotNullParameter(maybeUserId, "maybeUserId");
                io.reactivex.Observable userStates;
                // A g4.b_2 yields an empty Observable, a g4.c_2 has its held value read as the
                // user id, and any other Option subtype throws NoWhenBranchMatchedException.
                if (maybeUserId instanceof g4.b_2) {
                    userStates = io.reactivex.Observable.empty();
                } else {
                    if (!(maybeUserId instanceof g4.c_2)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    String userId = (String) ((g4.c_2) maybeUserId).getT();
                    // distinctUntilChanged drops consecutive equal mapped values, so subscribers
                    // see only changes for this user id.
                    userStates = syncEngine.j.map(new com.welredor.android.engine.d_2(userId, 10)).distinctUntilChanged();
                }
                return userStates;
            default:
                ThirdPartyDataUsagePublisher publisher = (ThirdPartyDataUsagePublisher) this.target;
                List usages = (List) obj;
                ThirdPartyDataUsagePublisher.Companion publisherCompanion = ThirdPartyDataUsagePublisher.Companion;
                pm.h_2.checkNotNullParameter(publisher, "this$0");
                pm.h_2.checkNotNullParameter(usages, "usages");
                // Each usage becomes a Completable from a b_2 built on the publisher; the result
                // completes after all usages finish and fails if any of them fails.
                return io.reactivex.Observable.fromIterable(usages).flatMapCompletable(new com.welredor.android.thirdparty.b_2(publisher, 1));
        }
    }
}
