/*
 * Rx Action whose integer kind picks what runs: kind 0 pauses the owning
 * ApplicationStateTrackerImpl, and every other kind hands the owner to Sdk.runAction.
 */
package app.memory;

import com.welredor.android.internal.Sdk;

import io.reactivex.functions.Action;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class SwitchRunnable implements Action {
    public final int kind;
    public final Object target;

    public SwitchRunnable(Object owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final void run() throws IOException {
        switch (this.kind) {
            case 0:
                ApplicationStateTrackerImpl tracker = (ApplicationStateTrackerImpl) this.target;
                Intrinsics.checkNotNullParameter(tracker, "this$0");
                tracker.pause();
                return;
            // The owner is cast to Sdk here, so any instance built with a kind other than 0 must
            // be given an Sdk owner.
            default:
                Sdk.runAction((Sdk) this.target);
                return;
        }
    }
}
