/*
 * Callable that initializes the holder's measurement, asserts that it runs on the scheduler's
 * worker thread, and checks the shared app context before finishing. Of the constructor's
 * arguments, only the holder is stored.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzat;

import java.util.concurrent.Callable;

public final class ByteArrayCallable implements Callable<byte[]> {
    public final ServiceHolder holder;

    public ByteArrayCallable(ServiceHolder holder, zzat event, String name) {
        this.holder = holder;
    }

    @Override
    public final byte[] call() throws Exception {
        this.holder.measurement.init();
        this.holder.measurement.getScheduler().checkOnWorkerThread();
        BaseAppContext.checkInstance();
        // Never produces a result; always ends in a NullPointerException.
        throw null;
    }
}
