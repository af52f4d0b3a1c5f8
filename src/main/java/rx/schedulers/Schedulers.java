/*
 * Holds process-wide RxJava 2 schedulers. Computation, io, new-thread and single are created in
 * the static initializer through RxJavaPlugins init hooks, while trampoline is the library's
 * shared TrampolineScheduler instance. Each concrete scheduler sits in a holder class that the JVM
 * initializes only when its Callable is first called, so a default instance is built only if the
 * init step asks for it. The accessors pass the stored scheduler to the matching RxJavaPlugins on*
 * hook on every call, so a hook installed later can still substitute another scheduler. start()
 * and shutdown() walk the same five schedulers and then SchedulerPoolFactory.
 */
package rx.schedulers;

import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Scheduler;

public final class Schedulers {
    public static final Scheduler trampolineScheduler;
    public static final Scheduler computationScheduler;
    public static final Scheduler ioScheduler;
    public static final Scheduler newThreadScheduler;
    public static final Scheduler singleScheduler;

    static {
        // Each init* call hands its Callable to an installed init handler if there is one,
        // otherwise calls it itself and rejects a null result; the outcome is fixed for good
        // because the fields are final.
        singleScheduler = io.reactivex.plugins.RxJavaPlugins.initSingleScheduler(new SingleCallable());
        computationScheduler = io.reactivex.plugins.RxJavaPlugins.initComputationScheduler(new ComputationCallable());
        ioScheduler = io.reactivex.plugins.RxJavaPlugins.initIoScheduler(new IoCallable());
        // No init hook is consulted here, and trampoline() later returns this field unchanged.
        trampolineScheduler = TrampolineScheduler.instance();
        newThreadScheduler = io.reactivex.plugins.RxJavaPlugins.initNewThreadScheduler(new NewThreadCallable());
    }

    /**
     * Passes the stored scheduler through io.reactivex.plugins.RxJavaPlugins on every call, unlike trampoline(), which returns
     * its field directly.
     */
    public static Scheduler computation() {
        return io.reactivex.plugins.RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

    /**
     * Builds a new scheduler on every call, with interruptible workers turned off; the
     * two-argument overload lets the caller choose.
     */
    public static Scheduler from(Executor executor) {
        return new ExecutorScheduler(executor, false);
    }

    public static Scheduler io() {
        return io.reactivex.plugins.RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    public static Scheduler newThread() {
        return io.reactivex.plugins.RxJavaPlugins.onNewThreadScheduler(newThreadScheduler);
    }

    /**
     * Shuts down the schedulers returned by the hooked accessors, so a hook-substituted scheduler
     * is the one stopped, then shuts down SchedulerPoolFactory last; start() follows the same
     * order.
     */
    public static void shutdown() {
        computation().shutdown();
        io().shutdown();
        newThread().shutdown();
        single().shutdown();
        trampoline().shutdown();
        SchedulerPoolFactory.shutdown();
    }

    public static Scheduler single() {
        return io.reactivex.plugins.RxJavaPlugins.onSingleScheduler(singleScheduler);
    }

    /**
     * Restarts the same five schedulers through their hooked accessors, then SchedulerPoolFactory,
     * so it can be used after an earlier shutdown().
     */
    public static void start() {
        computation().start();
        io().start();
        newThread().start();
        single().start();
        trampoline().start();
        SchedulerPoolFactory.start();
    }

    public static Scheduler trampoline() {
        return trampolineScheduler;
    }

    /**
     * Same as from(Executor) but the caller decides whether workers created on the executor are
     * interruptible.
     */
    public static Scheduler from(Executor executor, boolean interruptibleWorker) {
        return new ExecutorScheduler(executor, interruptibleWorker);
    }

    /**
     * Default supplier for the computation init hook; reading ComputationHolder.scheduler here is
     * what first triggers that holder's class initialization.
     */
    public static final class ComputationCallable implements Callable {
        @Override
        public Object call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    public static final class ComputationHolder {
        /**
         * The JVM runs this initializer once, thread-safely, on first access to the field, so the
         * ComputationScheduler is constructed lazily.
         */
        public static final Scheduler scheduler = new io.reactivex.internal.schedulers.ComputationScheduler();
    }

    /**
     * Same lazy supplier pattern as ComputationCallable, for the io scheduler.
     */
    public static final class IoCallable implements Callable {
        @Override
        public Object call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    public static final class IoHolder {
        public static final Scheduler scheduler = new io.reactivex.internal.schedulers.IoScheduler();
    }

    /**
     * Same lazy supplier pattern, for the new-thread scheduler.
     */
    public static final class NewThreadCallable implements Callable {
        @Override
        public Object call() throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    public static final class NewThreadHolder {
        public static final Scheduler scheduler = new io.reactivex.internal.schedulers.NewThreadScheduler();
    }

    /**
     * Same lazy supplier pattern, for the single scheduler.
     */
    public static final class SingleCallable implements Callable {
        @Override
        public Object call() throws Exception {
            return SingleHolder.scheduler;
        }
    }

    public static final class SingleHolder {
        public static final Scheduler scheduler = new io.reactivex.internal.schedulers.SingleScheduler();
    }
}
