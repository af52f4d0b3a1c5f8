/*
 * Picks one of eight bodies by the integer id and runs it on the value the stream emits, together
 * with an object captured when the instance was built. Most bodies reshape data: they pack the
 * captured object and parts of the input into a Pair, Triple or Tuple4 for the next operator.
 * Others build a new stream, such as a ticker, a per-alias Flowable or a delay timer. Each body
 * casts target and input to the types its case expects, so id and target must be chosen together.
 */
package app.internal;

import arrow.core.Either;
import arrow.core.None;
import arrow.core.Option;
import arrow.core.Some;
import arrow.core.Tuple4;

import com.welredor.android.TriggersProviderImpl;
import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.engine.ScriptProviderImpl;
import com.welredor.android.engine.model.LookalikeData;
import com.welredor.android.event.api.model.GetEventResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import welredor.engine.Engine;

public final class ArgumentMapper implements io.reactivex.functions.Function {
    /**
     * Selects the branch of apply; any value above 6 falls through to the metrics-timer body.
     */
    public final int id;
    /**
     * Captured object whose type depends on id, for example an Engine for 1 or a List for 5; a
     * mismatched pair fails with ClassCastException inside apply.
     */
    public final Object target;

    /**
     * Stores both values unchanged; no check ties the id to the target type.
     */
    public ArgumentMapper(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        int kind = this.id;
        // Delay used by the default branch when the metric batch is already full, so the timer
        // fires at once.
        long noDelay = 0L;
        switch (kind) {
            case 0:
                // Passes the captured Option and the emitted configuration straight to the static
                // helper and returns whatever it produces.
                return TriggersProviderImpl.b((Option) this.target, (SdkConfiguration) obj);
            case 1:
                {
                    Engine engine = (Engine) this.target;
                    // The incoming tuple carries more values than this branch needs; only its
                    // fifth, sixth and seventh components are read.
                    g4.k_2 tuple = (g4.k_2) obj;
                    com.welredor.android.engine.f_2.a_2 companion = com.welredor.android.engine.f_2.Companion;
                    Intrinsics.checkNotNullParameter(engine, "$engine");
                    Intrinsics.checkNotNullParameter(tuple,
                            "$dstr$_u24__u24$_u24__u24$_u24__u24$_u24__u24$tpd$lookalikes$segments$_u24__u24$_u24__u24");
                    Map map = (Map) tuple.component5();
                    LookalikeData data = (LookalikeData) tuple.component6();
                    Pair pair = (Pair) tuple.component7();
                    // Puts the engine first so the Tuple4 has the order engine, map, lookalike
                    // data, pair, which is the order PipelineMapper case 2 destructures.
                    return new Tuple4<>(engine, map, data, pair);
                }
            case 2:
                {
                    ScriptProviderImpl provider = (ScriptProviderImpl) this.target;
                    Long timeInSeconds = (Long) obj;
                    Intrinsics.checkNotNullParameter(provider, "this$0");
                    Intrinsics.checkNotNullParameter(timeInSeconds, "timeInSeconds");
                    Option<String> script = provider.f;
                    io.reactivex.Observable ticks;
                    // Tick at once when nothing is present yet, otherwise wait a full period first.
                    if (script instanceof None) {
                        // With timeInSeconds = 60 this emits at 0, 60, 120 seconds, while the
                        // other branch emits first at 60.
                        ticks = io.reactivex.Observable.interval(0L, timeInSeconds.longValue(), TimeUnit.SECONDS);
                    } else {
                        if (!(script instanceof Some)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        String value = (String) ((Some) script).getT();
                        ticks = io.reactivex.Observable.interval(timeInSeconds.longValue(), TimeUnit.SECONDS);
                    }
                    // switchMapMaybe drops the Maybe still running for an earlier tick as soon as
                    // a new tick arrives, so at most one script lookup is active at a time.
                    return ticks.switchMapMaybe(new ScriptMapper(provider, 2));
                }
            case 3:
                {
                    Either queries = (Either) this.target;
                    Pair pair = (Pair) obj;
                    com.welredor.android.engine.i_2.a_2 companion = com.welredor.android.engine.i_2.Companion;
                    Intrinsics.checkNotNullParameter(queries, "$eventOrStateQueries");
                    Intrinsics.checkNotNullParameter(pair, "$dstr$events$idsToDelete");
                    List events = (List) pair.component1();
                    List idsToDelete = (List) pair.component2();
                    // Output order is queries, events, ids to delete; the receiving operator
                    // depends on this position order.
                    return new Triple<>(queries, events, idsToDelete);
                }
            case 4:
                {
                    com.welredor.android.event.d_2 repository = (com.welredor.android.event.d_2) this.target;
                    Iterable iterable = (List) obj;
                    Intrinsics.checkNotNullParameter(repository, "this$0");
                    Intrinsics.checkNotNullParameter(iterable, "events");
                    // The input is a List, so the capacity is its exact size; the result keeps
                    // input order, one converted element per response.
                    ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    for (GetEventResponse response : (Iterable<GetEventResponse>) iterable) {
                        list.add(repository.e(response));
                    }
                    return list;
                }
            case 5:
                {
                    List daoEvents = (List) this.target;
                    List list = (List) obj;
                    Intrinsics.checkNotNullParameter(daoEvents, "$daoEvents");
                    Intrinsics.checkNotNullParameter(list, "it");
                    // The emitted list goes first and the captured DAO events second, the reverse
                    // of the capture order.
                    return new Pair<>(list, daoEvents);
                }
            case 6:
                {
                    com.welredor.android.identify.a_2 identify = (com.welredor.android.identify.a_2) this.target;
                    List aliases = (List) obj;
                    Intrinsics.checkNotNullParameter(identify, "this$0");
                    Intrinsics.checkNotNullParameter(aliases, "aliases");
                    // Emits each alias in list order and then applies compose with the target's
                    // field to that per-alias stream.
                    return io.reactivex.Flowable.fromIterable(aliases).compose(identify.f);
                }
            default:
                {
                    com.welredor.android.metrics.a_2 metrics = (com.welredor.android.metrics.a_2) this.target;
                    Pair pair = (Pair) obj;
                    Intrinsics.checkNotNullParameter(metrics, "this$0");
                    Intrinsics.checkNotNullParameter(pair, "$dstr$_u24__u24$config");
                    SdkConfiguration configuration = (SdkConfiguration) pair.component2();
                    // Wait for the debounce only while the batch is below its size limit.
                    return io.reactivex.Flowable.timer(metrics.b.countMetrics() < configuration.getMetricBatchSizeLimit()
                            ? configuration.getMetricDebounceInSeconds() : noDelay, TimeUnit.SECONDS);
                }
        }
    }
}
