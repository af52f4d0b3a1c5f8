/*
 * Holds ten stream-step bodies selected by id, each combining an object captured when the instance
 * was built with the value the stream emits. Several cases only pair the captured value with the
 * input for a later destructuring step. Others switch to another source: a session Maybe, a
 * per-user Observable, a fallback value after an error, or calls on the third-party API objects.
 * Case 5 is the step PipelineMapper case 10 builds with the alias list it has just sent.
 */
package app.internal;

import arrow.core.Either;
import arrow.core.None;
import arrow.core.Option;
import arrow.core.Some;

import com.welredor.android.EventTrackerImpl;
import com.welredor.android.engine.i_2;
import com.welredor.android.identify.AliasPublisher;
import com.welredor.android.lookalike.LookalikeDataProviderImpl;
import com.welredor.android.rhinoengine.RhinoStateSyncEngine;
import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Single;

import app.thirdparty.ThirdPartyDataCoordinator;
import app.thirdparty.ThirdPartyDataUsagePublisher;

import events.EventsMapper;
import engine.UserIdAndSessionId;

import lookalike.LookalikeCallable;

public final class ChainMapper implements io.reactivex.functions.Function {
    /**
     * Branch selector; values from 9 upward all reach the third-party usage body.
     */
    public final int id;
    /**
     * Captured context object; each case casts it to its own type, so it must match the id.
     */
    public final Object target;

    public ChainMapper(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.id) {
            case 0:
                // Delegates unchanged to the tracker's static helper with the captured tracker.
                return EventTrackerImpl.c((EventTrackerImpl) this.target, (g4.j_2) obj);
            case 1:
                {
                    PageviewSessionImpl session = (PageviewSessionImpl) this.target;
                    Boolean flag = (Boolean) obj;
                    Intrinsics.checkNotNullParameter(session, "this$0");
                    Intrinsics.checkNotNullParameter(flag, "it");
                    // The Boolean's value is never inspected; every emission, true or false, leads
                    // to the same source being turned into a Maybe.
                    return session.source.toMaybe();
                }
            case 2:
                {
                    Map queryStates = (Map) this.target;
                    com.welredor.android.event.d_2.a_2 events = (com.welredor.android.event.d_2.a_2) obj;
                    com.welredor.android.engine.f_2.a_2 companion = com.welredor.android.engine.f_2.Companion;
                    Intrinsics.checkNotNullParameter(queryStates, "$queryStates");
                    Intrinsics.checkNotNullParameter(events, "it");
                    // Query states come first and the event batch second, the same layout
                    // StaticMapper case 5 produces with an empty map.
                    return new Pair<>(queryStates, events);
                }
            case 3:
                {
                    UserIdAndSessionId userIdAndSessionId = (UserIdAndSessionId) this.target;
                    List list = (List) obj;
                    i_2.a_2 companion = i_2.Companion;
                    Intrinsics.checkNotNullParameter(userIdAndSessionId, "$userIdAndSessionId");
                    Intrinsics.checkNotNullParameter(list, "it");
                    // Same Pair shape as PipelineMapper case 1, so downstream code can treat both
                    // alike.
                    return new Pair<>(userIdAndSessionId, list);
                }
            case 4:
                {
                    String key = (String) this.target;
                    Map map = (Map) obj;
                    Intrinsics.checkNotNullParameter(key, "$key");
                    Intrinsics.checkNotNullParameter(map, "it");
                    return new Pair<>(key, map);
                }
            case 5:
                // Receives the alias list captured by PipelineMapper case 10 and the Either result
                // of the publish call.
                return AliasPublisher.c((List) this.target, (Either) obj);
            case 6:
                {
                    LookalikeDataProviderImpl provider = (LookalikeDataProviderImpl) this.target;
                    // The error itself is not inspected; every failure is handled the same way.
                    Throwable error = (Throwable) obj;
                    LookalikeDataProviderImpl.a_2 companion = LookalikeDataProviderImpl.Companion;
                    Intrinsics.checkNotNullParameter(provider, "this$0");
                    Intrinsics.checkNotNullParameter(error, "it");
                    Objects.requireNonNull(provider);
                    // Replaces the failed lookalike load with the value from LookalikeCallable id
                    // 3 for the same provider.
                    i0_2 fallback = i0_2.fromCallable(new LookalikeCallable(provider, 3));
                    Intrinsics.checkNotNullExpressionValue(fallback, "fromCallable {\n         \u2026: DEFAULT_VALUE\n        }");
                    return fallback;
                }
            case 7:
                {
                    RhinoStateSyncEngine engine = (RhinoStateSyncEngine) this.target;
                    Option option = (Option) obj;
                    Intrinsics.checkNotNullParameter(engine, "this$0");
                    Intrinsics.checkNotNullParameter(option, "maybeUserId");
                    io.reactivex.Observable result;
                    if (option instanceof None) {
                        // With no user id the returned Observable completes without emitting, so
                        // nothing downstream runs.
                        result = io.reactivex.Observable.empty();
                    } else {
                        if (!(option instanceof Some)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        String userId = (String) ((Some) option).getT();
                        // distinctUntilChanged drops consecutive equal results, so a mapped
                        // sequence a, a, b reaches downstream as a, b.
                        result = engine.h.map(new EventsMapper(userId, 1)).distinctUntilChanged();
                    }
                    return result;
                }
            case 8:
                {
                    ThirdPartyDataCoordinator coordinator = (ThirdPartyDataCoordinator) this.target;
                    Map aliases = (Map) obj;
                    Intrinsics.checkNotNullParameter(coordinator, "this$0");
                    Intrinsics.checkNotNullParameter(aliases, "aliases");
                    // The alias map is passed to the coordinator's API as is; the returned call is
                    // what the stream switches to.
                    return coordinator.api.thirdPartyData(aliases);
                }
            default:
                {
                    ThirdPartyDataUsagePublisher publisher = (ThirdPartyDataUsagePublisher) this.target;
                    ThirdPartyDataUsageBody body = (ThirdPartyDataUsageBody) obj;
                    ThirdPartyDataUsagePublisher.Companion companion = ThirdPartyDataUsagePublisher.Companion;
                    Intrinsics.checkNotNullParameter(publisher, "this$0");
                    Intrinsics.checkNotNullParameter(body, "it");
                    // Sends the usage body through the publisher's API and returns that call's
                    // result to the stream.
                    return publisher.api.reportUsage(body);
                }
        }
    }
}
