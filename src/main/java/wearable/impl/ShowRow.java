package wearable.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;

/** Request that adds a listener through its invoker; it ends with the registration's status. */
public final class ShowRow<T> extends WearableRequest<Status> {
    /** The kind of request, read before one is queued. */
    public static int state;

    public final T listener;
    public final ListenerHolder<T> listenerHolder;
    public final WearableInvoker invoker;

    /**
     * The listener, its holder and the invoker are kept for doExecute.
     */
    public ShowRow(GoogleApiClient googleApiClient, T listener, ListenerHolder<T> listenerHolder, WearableInvoker invoker) {
        super(googleApiClient);
        this.listener = listener;
        this.listenerHolder = listenerHolder;
        this.invoker = invoker;
    }

    @Override
    public Status createFailedResult(Status status) {
        // Status is the result type, so a failed request ends with that status.
        return status;
    }

    @Override
    public void doExecute(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        // The invoker registers the listener and passes this request as the holder for its status;
        // the client must be a WearableApiClient.
        invoker.invoke((WearableApiClient) client, this, listener, listenerHolder);
    }
}
