/*
 * Carries a listener, its intent filters and a ListenerHolder. When it runs against a connected
 * client, it asks that client to add the listener and completes the given TaskCompletionSource
 * through a ChannelListenerCallback.
 */
package wearable.impl;

import android.content.IntentFilter;
import android.os.RemoteException;

import access.AccessMarker;
import apiinternal.ListenerRequest;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ChannelListenerRequest extends ListenerRequest {
    public final com.google.android.gms.wearable.e_2.b_2 listener;
    public final IntentFilter[] filters;
    public final ListenerHolder<com.google.android.gms.wearable.d_2.b_2> resultHolder;

    /**
     * The AccessMarker argument is not stored; the holder goes both to the superclass and into
     * resultHolder for use in execute.
     */
    public ChannelListenerRequest(com.google.android.gms.wearable.e_2.b_2 listener, IntentFilter[] filters, ListenerHolder resultHolder, AccessMarker accessMarker) {
        super(resultHolder);
        this.listener = listener;
        this.filters = filters;
        this.resultHolder = resultHolder;
    }

    /**
     * The client is cast to WearableApiClient, so a client of any other type throws
     * ClassCastException.
     */
    @Override
    public final void execute(com.google.android.gms.common.api.a_2.b_2 client, TaskCompletionSource taskCompletionSource) throws RemoteException {
        ((WearableApiClient) client).addListener(new ChannelListenerCallback(taskCompletionSource), this.listener, this.resultHolder, this.filters);
    }
}
