/*
 * Forwards a failed registration task's exception to every listener still reachable through the
 * a_2 instance's weak-reference list. Entries whose referent has been garbage-collected are
 * skipped.
 */
package ad.collector;

import com.google.android.gms.location.ActivityTransitionRequest;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

import com.obleno.obfuscated.activity.a_2;

import com.google.android.gms.tasks.OnFailureListener;

public final class RegisterFailureListener implements OnFailureListener {
    public final a_2 collector;

    public RegisterFailureListener(a_2 collector, ActivityTransitionRequest request) {
        this.collector = collector;
    }

    @Override
    public final void onFailure(@NotNull Exception it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Iterator iterator = this.collector.getListenerList$obleno_data_collector_release().iterator();

        while(iterator.hasNext()) {
            WeakReference listenerWeakReference = (WeakReference)iterator.next();
            // get() returns null once the listener has been collected, so such entries are skipped
            // instead of removed; the list itself is never modified here.
            a_2.b_2 listener = (a_2.b_2)listenerWeakReference.get();
            if (listener != null) {
                listener.onRegisterFailure(it);
            }
        }

    }
}
