/*
 * Request that asks the wearable service for its nodes, with the reply going to a
 * NodeListCallbackImpl bound to this request. On failure it yields a NodeListResult with the
 * status and an empty list.
 */
package wearable.impl;

import android.os.RemoteException;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public final class GetNodesRequest extends WearableRequest {
    @Override
    public final Result createFailedResult(Status status) {
        // A new empty list instead of null, so a failed result can still be iterated.
        return new NodeListResult(status, new ArrayList<>());
    }

    public GetNodesRequest(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public final void doExecute(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        WearableApiClient wearableApiClient = (WearableApiClient) client;
        ((WearableService) wearableApiClient.getService()).getNodes(new NodeListCallbackImpl(this));
    }
}
