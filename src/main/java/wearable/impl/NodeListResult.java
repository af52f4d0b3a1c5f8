/*
 * Result holding a Status and a node list, both returned exactly as given; GetNodesRequest
 * supplies an empty list for failures.
 */
package wearable.impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Node;

import java.util.List;

public final class NodeListResult implements NodeApi.GetConnectedNodesResult {
    public final Status status;
    public final List<Node> nodes;

    public NodeListResult(Status status, List<Node> nodes) {
        this.status = status;
        // The list is stored as passed, so later changes made through the caller's reference show
        // up in getNodes.
        this.nodes = nodes;
    }

    @Override
    public final List<Node> getNodes() {
        return this.nodes;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
