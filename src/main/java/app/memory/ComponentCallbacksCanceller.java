/*
 * Rx Cancellable that unregisters the owning monitor's trim callbacks from its application when
 * cancelled, ending further component callbacks.
 */
package app.memory;

import io.reactivex.functions.Cancellable;

public final class ComponentCallbacksCanceller implements Cancellable {
    public final MemoryMonitor owner;

    public ComponentCallbacksCanceller(MemoryMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void cancel() {
        owner.application.unregisterComponentCallbacks(owner.trimCallbacks);
    }
}
