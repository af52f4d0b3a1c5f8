/*
 * Implements ChannelApi on top of a GoogleApiClient: each method null-checks its arguments,
 * enqueues a request object on the client and returns that request's PendingResult. Adding a
 * listener registers it with the client and pairs it with an IntentFilterHolder limited to the
 * channel-event action. Opening a channel enqueues an OpenChannelRequest, and removing a listener
 * enqueues a RemoveListenerRequest.
 */
package wearable.impl;

import android.content.IntentFilter;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.common.internal.Preconditions;

public final class ChannelClientImpl implements ChannelApi {
    @Override
    public final PendingResult<Status> addListener(GoogleApiClient clientKey, ChannelApi.ChannelListener channelListener) {
        Preconditions.checkNotNull(clientKey, "client is null");
        Preconditions.checkNotNull(channelListener, "listener is null");
        // The single filter matches only intents with the CHANNEL_EVENT action, so the listener
        // receives channel events.
        IntentFilter channelEventFilter = IntentFilters.forAction("com.google.android.gms.wearable.CHANNEL_EVENT");
        IntentFilter[] filters = new IntentFilter[1];
        filters[0] = channelEventFilter;
        IntentFilterHolder intentFilterHolder = new IntentFilterHolder(filters);
        int state = ShowRow.state;
        // The client wraps the listener in a ListenerHolder, and the enqueued ShowRow request
        // receives it along with the listener and the filter holder.
        ListenerHolder registerListener = clientKey.registerListener(channelListener);
        return clientKey.enqueue(new ShowRow<>(clientKey, channelListener, registerListener, intentFilterHolder));
    }

    @Override
    public final PendingResult<ChannelApi.OpenChannelResult> openChannel(GoogleApiClient clientKey, String nodeId, String path) {
        Preconditions.checkNotNull(clientKey, "client is null");
        Preconditions.checkNotNull(nodeId, "nodeId is null");
        Preconditions.checkNotNull(path, "path is null");
        return clientKey.enqueue(new OpenChannelRequest(clientKey, nodeId, path));
    }

    @Override
    public final PendingResult<Status> removeListener(GoogleApiClient clientKey, ChannelApi.ChannelListener channelListener) {
        Preconditions.checkNotNull(clientKey, "client is null");
        Preconditions.checkNotNull(channelListener, "listener is null");
        return clientKey.enqueue(new RemoveListenerRequest(clientKey, channelListener, null));
    }
}
