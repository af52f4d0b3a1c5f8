/*
 * Copies the service's connected-node list into a new list and delivers it, together with the
 * converted status, as a NodeListResult only once.
 */
package wearable.impl;

import apiinternal.ResultHolder;
import com.google.android.gms.wearable.internal.zzea;
import com.google.android.gms.wearable.internal.zzfo;
import wear.Settings2;

import java.util.ArrayList;
import java.util.List;

public final class NodeListCallbackImpl extends WearableCallback<Settings2.GetConnectedNodesResult> {
    public NodeListCallbackImpl(ResultHolder<Settings2.GetConnectedNodesResult> resultHolder) {
        super(resultHolder);
    }

    @Override
    public final void onResult(zzea result) {
        // The untyped list holds the zzfo entries directly and becomes the node list of the
        // result.
        List arrayList = new ArrayList<>();
        List<zzfo> list = result.zzdx;
        // A null list in the reply gives an empty list, and copying keeps the result separate from
        // the reply's own list.
        if (list != null) {
            arrayList.addAll(list);
        }
        NodeListResult nodeListResult = new NodeListResult(StatusConverter.toStatus(result.statusCode), arrayList);
        if (this.resultHolder != null) {
            this.resultHolder.setResult(nodeListResult);
            this.resultHolder = null;
        }
    }
}
