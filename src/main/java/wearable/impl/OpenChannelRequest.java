/*
 * Enqueued by ChannelClientImpl.openChannel. When it runs on a WearableApiClient, it asks the
 * service to open a channel to the given node and path, and an OpenChannelCallback bound to this
 * request receives the reply. On failure it produces a ChannelResult with the status and no
 * channel.
 */
package wearable.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import common.ServiceClient;

public final class OpenChannelRequest extends WearableRequest {
    public final String nodeId;
    public final String path;

    @Override
    public final Result createFailedResult(Status status) {
        return new ChannelResult(status, null);
    }

    public OpenChannelRequest(GoogleApiClient googleApiClient, String nodeId, String path) {
        super(googleApiClient);
        this.nodeId = nodeId;
        this.path = path;
    }

    @Override
    public final void doExecute(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        // The client must be a WearableApiClient, or this cast throws.
        ServiceClient wearableApiClient = (WearableApiClient) client;
        String str = this.nodeId;
        String str2 = this.path;
        ((WearableService) wearableApiClient.getService()).openChannel(new OpenChannelCallback(this), str, str2);
    }
}
