package wearable.impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.WearableStatusCodes;

/**
 * Stand-in for the wearable service of a phone with no watch paired (a watch is not rebuilt
 * here): there are no nodes to clear, and no node to open a channel to.
 */
public final class NoWatchService implements WearableService {
    @Override
    public void clearNodes(ClearNodesCallback callback) {
        callback.onResult(Status.RESULT_SUCCESS);
    }

    @Override
    public void openChannel(OpenChannelCallback callback, String nodeId, String path) {
        callback.onChannelOpened(new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED,
                "No node " + nodeId + " is connected"), null);
    }
}
