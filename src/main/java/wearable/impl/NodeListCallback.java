/*
 * Builds a map of nodes from the service reply, keyed by each node's name, and delivers it with
 * the converted status as a NodeMapResult only once.
 */
package wearable.impl;

import apiinternal.ResultHolder;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.internal.zzah;
import com.google.android.gms.wearable.internal.zzdi;
import wear.NodeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NodeListCallback extends WearableCallback<com.google.android.gms.wearable.a_2.c_2> {
    public NodeListCallback(ResultHolder<com.google.android.gms.wearable.a_2.c_2> resultHolder) {
        super(resultHolder);
    }

    @Override
    public final void onResult(zzdi result) {
        Status status = StatusConverter.toStatus(result.statusCode);
        List<zzah> rawNodes = result.zzdp;
        Map<String, NodeInfo> map = new HashMap<>();
        // A null node list yields an empty map, not a null one.
        if (rawNodes != null) {
            for (zzah node : rawNodes) {
                // Keys are node names, so a later node with the same name replaces an earlier one;
                // for example, nodes A then B both named x leave one entry, holding B's wrapper.
                map.put(node.getName(), new NodeWrapper(node));
            }
        }
        NodeMapResult nodeMapResult = new NodeMapResult(status, map);
        if (this.resultHolder != null) {
            this.resultHolder.setResult(nodeMapResult);
            // Clearing the holder makes any further onResult call deliver nothing.
            this.resultHolder = null;
        }
    }
}
