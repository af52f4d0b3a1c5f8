/*
 * Deferred task that first has the manager process the stored fragment. It then calls the
 * manager's static dispatch with the stored mode, timestamp and flag, always passing false as the
 * fifth argument.
 */
package app.measurement;

public final class EventRunnable implements Runnable {
    public final MeasurementManager manager;
    public final boolean flag;
    public final int mode;
    public final long timestamp;
    public final BrandFragment fragment;

    public EventRunnable(MeasurementManager manager, BrandFragment fragment, int mode, long timestamp, boolean flag) {
        this.manager = manager;
        this.mode = mode;
        this.timestamp = timestamp;
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override
    public final void run() {
        this.manager.process(this.fragment);
        MeasurementManager.dispatch(this.manager, this.fragment, this.mode, this.timestamp, false, this.flag);
    }
}
