package rx.schedulers;

import il.i_2;
import il.j_2;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import rk.h0_2;

/**
 * Holds the shared scheduler instances, created once in the static block below.
 */
public final class Schedulers {
    public static final h0_2 trampolineScheduler;
    public static final h0_2 computationScheduler;
    public static final h0_2 ioScheduler;
    public static final h0_2 newThreadScheduler;
    public static final h0_2 singleScheduler;

    static {
        // Each Callable reads a holder class's field, so that scheduler is only constructed when
        // call() runs. Class initialization makes that construction happen once, even across
        // threads.
        singleScheduler = ol.a_2.initSingleScheduler(new SingleCallable());
        computationScheduler = ol.a_2.initComputationScheduler(new ComputationCallable());
        ioScheduler = ol.a_2.initIoScheduler(new IoCallable());
        trampolineScheduler = j_2.instance();
        newThreadScheduler = ol.a_2.initNewThreadScheduler(new NewThreadCallable());
    }

    /**
     * Passes the stored scheduler through ol.a_2 on every call, unlike trampoline(), which returns
     * its field directly.
     */
    public static h0_2 computation() {
        return ol.a_2.onComputationScheduler(computationScheduler);
    }

    /**
     * The worker is not interruptible. Every call builds a new scheduler, so callers must keep the
     * instance to reuse it.
     */
    public static h0_2 from(Executor executor) {
        return new ExecutorScheduler(executor, false);
    }

    public static h0_2 io() {
        return ol.a_2.onIoScheduler(ioScheduler);
    }

    public static h0_2 newThread() {
        return ol.a_2.onNewThreadScheduler(newThreadScheduler);
    }

    /**
     * Uses the accessor methods, so the same instances that callers are handed get shut down. i_2
     * goes last.
     */
    public static void shutdown() {
        computation().shutdown();
        io().shutdown();
        newThread().shutdown();
        single().shutdown();
        trampoline().shutdown();
        i_2.shutdown();
    }

    public static h0_2 single() {
        return ol.a_2.onSingleScheduler(singleScheduler);
    }

    /**
     * Starts everything in the same order that shutdown() stops it.
     */
    public static void start() {
        computation().start();
        io().start();
        newThread().start();
        single().start();
        trampoline().start();
        i_2.start();
    }

    public static h0_2 trampoline() {
        return trampolineScheduler;
    }

    public static h0_2 from(Executor executor, boolean interruptibleWorker) {
        return new ExecutorScheduler(executor, interruptibleWorker);
    }

    /**
     * Returning the holder's field here defers loading ComputationHolder until this Callable is
     * invoked.
     */
    public static final class ComputationCallable implements Callable {
        @Override
        public Object call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    public static final class ComputationHolder {
        public static final h0_2 scheduler = new il.a_2();
    }

    public static final class IoCallable implements Callable {
        @Override
        public Object call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    public static final class IoHolder {
        public static final h0_2 scheduler = new il.e_2();
    }

    public static final class NewThreadCallable implements Callable {
        @Override
        public Object call() throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    public static final class NewThreadHolder {
        public static final h0_2 scheduler = new il.f_2();
    }

    public static final class SingleCallable implements Callable {
        @Override
        public Object call() throws Exception {
            return SingleHolder.scheduler;
        }
    }

    public static final class SingleHolder {
        public static final h0_2 scheduler = new io.reactivex.internal.schedulers.b_2();
    }
}
