/*
 * Removes a listener registration by key from the client session and unregisters it on the client.
 * canRun and getFeatures look the key up without removing it. They return false or null when
 * nothing is registered. doExecute removes the entry. If one was present, it unregisters with the
 * task completer and clears the register's listener; otherwise it completes the task with false.
 */
package app.api.call;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListenerRemovalCall extends TaskApiCall<Boolean> {
    public final Station.ListenerKey<?> key;
    public ListenerRemovalCall(Station.ListenerKey<?> listenerKey, TaskCompletionSource<Boolean> source) {
        super(4, source);
        this.key = listenerKey;
    }

    @Override
    public final boolean canRun(ClientSession<?> clientSession) {
        ListenerRegistration registration = (ListenerRegistration) clientSession.getListenerRegistrations().get(this.key);
        // An absent key makes the call not runnable rather than failing it.
        return registration != null && registration.register.canRegister();
    }

    @Override
    public final Feature[] getFeatures(ClientSession<?> clientSession) {
        ListenerRegistration registration = (ListenerRegistration) clientSession.getListenerRegistrations().get(this.key);
        if (registration == null) {
            return null;
        }
        return registration.register.getRequiredFeatures();
    }

    @Override
    public final void doExecute(ClientSession<?> clientSession) throws RemoteException {
        // The entry is removed before unregistering, so it is gone even if unregisterListener
        // throws.
        ListenerRegistration registration = (ListenerRegistration) clientSession.getListenerRegistrations().remove(this.key);
        if (registration != null) {
            registration.unregister.unregisterListener(clientSession.getClient(), completer);
            registration.register.clearListener();
            return;
        }
        // The result is false only when no registration existed; trySetResult leaves an already
        // completed task unchanged.
        this.completer.trySetResult(Boolean.FALSE);
    }

    @Override
    public final void setListenerRegistration(PendingResultTracker callback, boolean executingKey) {
    }
}
