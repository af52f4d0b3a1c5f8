/*
 * Adds a channel listener to a WearableApiClient with a fixed set of intent filters.
 * ChannelClientImpl builds one that holds the CHANNEL_EVENT filter and passes it to the request it
 * enqueues.
 */
package wearable.impl;

import android.content.IntentFilter;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.BaseImplementation.ResultHolder;
import com.google.android.gms.wearable.ChannelApi;

public final class IntentFilterHolder implements WearableInvoker {
    public final IntentFilter[] filters;

    public IntentFilterHolder(IntentFilter[] filters) {
        this.filters = filters;
    }

    @Override
    public final void invoke(WearableApiClient wearableApiClient, ResultHolder resultHolder, Object listener, ListenerHolder listenerHolder) throws RemoteException {
        // The listener is cast to ChannelApi.ChannelListener, so any other type throws
        // ClassCastException; the fourth argument is always null.
        wearableApiClient.addListener(resultHolder, (ChannelApi.ChannelListener) listener, listenerHolder, null, this.filters);
    }
}
