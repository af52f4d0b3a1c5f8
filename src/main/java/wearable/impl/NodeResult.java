package wearable.impl;

import com.google.android.gms.common.api.Status;
import wear.Settings2;
import wear.Wearable;

/**
 * Status plus the local node; the node is null in failed results.
 */
public final class NodeResult implements Settings2.GetLocalNodeResult {
    public final Status status;
    public final Wearable node;

    public NodeResult(Status status, Wearable node) {
        this.status = status;
        this.node = node;
    }

    @Override
    public final Wearable getNode() {
        return this.node;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
