/*
 * Tells each listener still reachable through the a_2 instance's weak-reference list that
 * unregistration succeeded; the task result is not read.
 */
package ad.collector;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import com.obleno.obfuscated.activity.a_2;

import com.google.android.gms.tasks.OnSuccessListener;

public final class UnregisterSuccessListener<TResult> implements OnSuccessListener {
    public final a_2 collector;

    public UnregisterSuccessListener(a_2 collector) {
        this.collector = collector;
    }

    @Override
    public void onSuccess(Object o) {
        Iterator iterator = this.collector.getListenerList$obleno_data_collector_release().iterator();

        while(iterator.hasNext()) {
            WeakReference listenerWeakReference = (WeakReference)iterator.next();
            // A null here means the listener was garbage-collected; it is skipped and left in the
            // list.
            a_2.b_2 listener = (a_2.b_2)listenerWeakReference.get();
            if (listener != null) {
                listener.onUnRegisterSuccess();
            }
        }
    }
}
