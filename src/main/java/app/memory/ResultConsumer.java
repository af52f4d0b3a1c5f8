/*
 * Single Rx Consumer whose integer kind selects which owner receives each emitted value and how.
 * Kinds 1, 3 and 4 forward the value into a subject on the owner, and kinds 2 and 5 hand owner and
 * value to a static method on the owner's class. Kind 0 ignores the value and lazily starts the
 * tracker's resource. The default kind relays third-party data and also tracks it when it came
 * from the API. The owner is stored untyped, so a kind paired with the wrong owner fails with a
 * ClassCastException on the first emission.
 */
package app.memory;

import com.welredor.android.engine.EnginePairPublisher;
import com.welredor.android.engine.EngineProcessor;
import com.welredor.android.event.EventListPublisher;
import com.welredor.android.event.SessionIdProviderImpl;
import com.welredor.android.metrics.MetricTrackerImpl;
import com.welredor.android.thirdparty.ThirdPartyDataProvider;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import welredor.engine.EngineEvent;

import engine.UserIdAndSessionId;

import app.thirdparty.ThirdPartyDataCoordinator;

import g4.h_2;

import io.reactivex.functions.Consumer;

public final class ResultConsumer implements Consumer {
    /**
     * Values 0 to 5 have their own case in accept; any other value falls through to the
     * third-party branch.
     */
    public final int kind;
    public final Object target;

    public ResultConsumer(Object owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ApplicationStateTrackerImpl tracker = (ApplicationStateTrackerImpl) this.target;
                Intrinsics.checkNotNullParameter(tracker, "this$0");
                // Locking on the tracker keeps two concurrent emissions from both seeing a null
                // resource and each calling startFunction.
                synchronized (tracker) {
                    if (tracker.resource == null) {
                        // Once resource is set, later emissions of this kind do nothing, so
                        // startFunction runs again only after something else clears resource.
                        tracker.resource = tracker.startFunction.invoke();
                    }
                }
                return;
            case 1:
                EnginePairPublisher publisher = (EnginePairPublisher) this.target;
                Pair pair = (Pair) obj;
                EnginePairPublisher.Companion companion = EnginePairPublisher.Companion;
                Intrinsics.checkNotNullParameter(publisher, "this$0");
                publisher.pairSubject.onNext(pair);
                return;
            case 2:
                // The event is cast to EngineEvent before the call, so a value of another type
                // throws here rather than inside process.
                EngineProcessor.process((EngineProcessor) this.target, (EngineEvent) obj);
                return;
            case 3:
                EventListPublisher eventPublisher = (EventListPublisher) this.target;
                List list = (List) obj;
                Intrinsics.checkNotNullParameter(eventPublisher, "this$0");
                eventPublisher.listSubject.onNext(list);
                return;
            case 4:
                SessionIdProviderImpl sessionIdProvider = (SessionIdProviderImpl) this.target;
                UserIdAndSessionId userIdAndSessionId = (UserIdAndSessionId) obj;
                SessionIdProviderImpl.Companion companion2 = SessionIdProviderImpl.Companion;
                Intrinsics.checkNotNullParameter(sessionIdProvider, "this$0");
                sessionIdProvider.userIdAndSessionIdSubject.onNext(userIdAndSessionId);
                return;
            case 5:
                MetricTrackerImpl.handleValue((MetricTrackerImpl) this.target, (h_2) obj);
                return;
            default:
                ThirdPartyDataCoordinator coordinator = (ThirdPartyDataCoordinator) this.target;
                Pair pair2 = (Pair) obj;
                Intrinsics.checkNotNullParameter(coordinator, "this$0");
                // The pair holds the segment map first and its source second; for example, a map
                // from the API goes both to the relay and to the tracker, while a map from any
                // other source is only relayed.
                Map map = (Map) pair2.component1();
                ThirdPartyDataProvider.Source source = (ThirdPartyDataProvider.Source) pair2.component2();
                coordinator.thirdPartyDataRelay.onNext(map);
                if (source == ThirdPartyDataProvider.Source.API) {
                    coordinator.tracker.track(map);
                    return;
                }
                return;
        }
    }
}
