package wearable.impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

/** Ends a clear-nodes request with the service's status. */
public final class ClearNodesCallback {
    public final BaseImplementation.ResultHolder resultHolder;

    public ClearNodesCallback(BaseImplementation.ResultHolder resultHolder) {
        this.resultHolder = resultHolder;
    }

    public void onResult(Status status) {
        // The result holds the status and no node.
        resultHolder.setResult(new NodeResult(status, null));
    }
}
