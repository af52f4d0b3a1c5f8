/*
 * Component tied to a non-null app context, whose initialize step only asserts that it is running
 * on the scheduler's worker thread.
 */
package app.measurement;

import com.google.android.gms.common.internal.Preconditions;

public class ChildComponent extends BaseComponent {
    public ChildComponent(BaseAppContext context) {
        super(context);
        Preconditions.checkNotNull(context);
    }

    @Override
    public final void initialize() {
        this.service.getScheduler().checkOnWorkerThread();
    }
}
