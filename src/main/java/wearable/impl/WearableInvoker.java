package wearable.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.BaseImplementation.ResultHolder;
import com.google.android.gms.common.api.internal.ListenerHolder;

/** Registers a listener with the wearable client for a request, which receives the status. */
public interface WearableInvoker {
    /**
     * Called from a request's doExecute, with that request as the result holder.
     */
    void invoke(WearableApiClient wearableApiClient, ResultHolder resultHolder, Object listener, ListenerHolder listenerHolder)
            throws RemoteException;
}
