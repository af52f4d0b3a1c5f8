package wearable.impl;

import com.google.android.gms.common.api.Status;
import wear.Settings2;
import wear.Wearable;

import java.util.List;

/**
 * Status plus the connected nodes; the list is returned as stored, not copied.
 */
public final class NodeListResult implements Settings2.GetConnectedNodesResult {
    public final Status status;
    public final List<Wearable> nodes;

    public NodeListResult(Status status, List<Wearable> nodes) {
        this.status = status;
        this.nodes = nodes;
    }

    @Override
    public final List<Wearable> getNodes() {
        return this.nodes;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
