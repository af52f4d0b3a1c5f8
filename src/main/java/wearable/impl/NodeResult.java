/*
 * Result pairing a Status with one node, each stored as passed; ClearNodesRequest uses it with a
 * null node when the request fails.
 */
package wearable.impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Node;

public final class NodeResult implements NodeApi.GetLocalNodeResult {
    public final Status status;
    public final Node node;

    public NodeResult(Status status, Node node) {
        this.status = status;
        this.node = node;
    }

    @Override
    public final Node getNode() {
        return this.node;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
