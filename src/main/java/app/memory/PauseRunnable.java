/*
 * Rx Action that pauses the owning ApplicationStateTrackerImpl when run; if the owner is null, the
 * parameter check throws before pause is reached.
 */
package app.memory;

import io.reactivex.functions.Action;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class PauseRunnable implements Action {

    public final ApplicationStateTrackerImpl owner;

    public PauseRunnable(ApplicationStateTrackerImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void run() throws IOException {
        ApplicationStateTrackerImpl tracker = this.owner;
        Intrinsics.checkNotNullParameter(tracker, "this$0");
        tracker.pause();
    }
}
