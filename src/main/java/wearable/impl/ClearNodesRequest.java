/*
 * Request that asks the wearable service to clear nodes, with the reply going to a
 * ClearNodesCallback bound to this request. On failure it produces a NodeResult carrying the
 * status and no node.
 */
package wearable.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class ClearNodesRequest extends WearableRequest {
    @Override
    public final Result createFailedResult(Status status) {
        return new NodeResult(status, null);
    }

    public ClearNodesRequest(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public final void doExecute(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        // The client must be a WearableApiClient, and its service interface is cast to
        // WearableService before the call.
        WearableApiClient wearableApiClient = (WearableApiClient) client;
        ((WearableService) wearableApiClient.getService()).clearNodes(new ClearNodesCallback(this));
    }
}
