/*
 * Notifies each still-live listener in the a_2 instance's weak-reference list that registration
 * succeeded; the task result passed to onSuccess is not read.
 */
package ad.collector;

import com.google.android.gms.location.ActivityTransitionRequest;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import com.obleno.obfuscated.activity.a_2;

import com.google.android.gms.tasks.OnSuccessListener;

public final class RegisterSuccessListener<TResult> implements OnSuccessListener {
    public final a_2 collector;

    public RegisterSuccessListener(a_2 collector, ActivityTransitionRequest request) {
        this.collector = collector;
    }

    @Override
    public void onSuccess(Object o) {
        Iterator iterator = this.collector.getListenerList$obleno_data_collector_release().iterator();

        while(iterator.hasNext()) {
            WeakReference listenerWeakReference = (WeakReference)iterator.next();
            // Collected listeners yield null here and are passed over; a listener gets one
            // callback per list entry, so one added twice is notified twice.
            a_2.b_2 listener = (a_2.b_2)listenerWeakReference.get();
            if (listener != null) {
                listener.onRegisterSuccess();
            }
        }
    }



}
