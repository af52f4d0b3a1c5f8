/*
 * NodeClient backed by a NodeApiImpl. Each task method makes the matching call with the client
 * from asGoogleApiClient and turns the PendingResult into a Task, keeping only the node or the
 * node list from the result.
 */
package wearable.impl;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.wearable.NodeClient;
import common.Tasks;
import tasks.Task;
import wear.Settings2;
import wear.Wearable;

import java.util.List;

public final class WearableClient extends NodeClient {
    /**
     * A single instance serves both task methods.
     */
    public final Settings2 nodeClient = new NodeApiImpl();

    public WearableClient(Context context, GoogleApi.Settings options) {
        super(context, options);
    }

    public WearableClient(Activity activity, GoogleApi.Settings options) {
        super(activity, options);
    }

    @Override
    public final Task<Wearable> getLocalNode() {
        // The finished result is mapped with getNode, so the task yields only the node.
        return Tasks.toTask(this.nodeClient.getLocalNode(asGoogleApiClient()), Settings2.GetLocalNodeResult::getNode);
    }

    @Override
    public final Task<List<Wearable>> getConnectedNodes() {
        // The result is mapped with getNodes, so the task yields only the connected-node list.
        return Tasks.toTask(this.nodeClient.getConnectedNodes(asGoogleApiClient()), Settings2.GetConnectedNodesResult::getNodes);
    }
}
