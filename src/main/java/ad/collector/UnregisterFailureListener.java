/*
 * Passes the exception of a failed unregistration task to every listener in the a_2 instance's
 * weak-reference list whose referent is still alive.
 */
package ad.collector;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

import com.obleno.obfuscated.activity.a_2;

import com.google.android.gms.tasks.OnFailureListener;

public final class UnregisterFailureListener implements OnFailureListener {
    public final a_2 collector;

    public UnregisterFailureListener(a_2 collector) {
        this.collector = collector;
    }

    @Override
    public final void onFailure(@NotNull Exception it) {
        // Throws if the task delivers a null exception, before any listener is called, so no
        // listener sees a partial notification.
        Intrinsics.checkNotNullParameter(it, "it");
        Iterator iterator = this.collector.getListenerList$obleno_data_collector_release().iterator();

        while(iterator.hasNext()) {
            WeakReference listenerWeakReference = (WeakReference)iterator.next();
            a_2.b_2 listener = (a_2.b_2)listenerWeakReference.get();
            if (listener != null) {
                listener.onUnRegisterFailure(it);
            }
        }

    }
}
