/*
 * Registers a listener on the session's client and records that registration under its key. canRun
 * and getFeatures defer to the register half of the held registration. doExecute passes the task
 * completer to registerListener. It then stores the holder in the session's registration map only
 * when a key exists, which is where ListenerRemovalCall looks it up.
 */
package app.api.call;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class FeatureRegisterCall extends TaskApiCall<Void> {
    public final ListenerRegistration holder;

    public FeatureRegisterCall(ListenerRegistration registration, TaskCompletionSource<Void> source) {
        super(3, source);
        this.holder = registration;
    }

    @Override
    public final boolean canRun(ClientSession<?> clientSession) {
        return holder.register.canRegister();
    }

    @Override
    public final Feature[] getFeatures(ClientSession<?> clientSession) {
        return holder.register.getRequiredFeatures();
    }

    @Override
    public final void doExecute(ClientSession<?> clientSession) throws RemoteException {
        holder.register.registerListener(clientSession.getClient(), completer);
        Station.ListenerKey listenerKey = holder.register.getListenerKey();
        // With a null key the registration is not stored, so a later removal by key cannot find
        // it.
        if (listenerKey != null) {
            clientSession.getListenerRegistrations().put(listenerKey, holder);
        }
    }

    /**
     * Empty because this call reports through its completer rather than a pending-result tracker.
     */
    @Override
    public final void setListenerRegistration(PendingResultTracker callback, boolean executingKey) {}
}
