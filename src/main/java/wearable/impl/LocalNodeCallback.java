/*
 * Converts the service's local-node reply into a LocalNodeResult, mapping the status code through
 * StatusConverter and wrapping a present node in NodeWrapper, then delivers it to the result
 * holder once.
 */
package wearable.impl;

import apiinternal.ResultHolder;
import com.google.android.gms.wearable.internal.zzah;
import com.google.android.gms.wearable.internal.zzdk;

public final class LocalNodeCallback extends WearableCallback<com.google.android.gms.wearable.a_2.d_2> {
    public LocalNodeCallback(ResultHolder<com.google.android.gms.wearable.a_2.d_2> resultHolder) {
        super(resultHolder);
    }

    @Override
    public final void onResult(zzdk result) {
        zzah rawNode = result.zzdq;
        // A null node in the reply becomes a null node in the result rather than a wrapper.
        LocalNodeResult localNodeResult = new LocalNodeResult(StatusConverter.toStatus(result.statusCode), rawNode == null ? null : new NodeWrapper(rawNode));
        if (this.resultHolder != null) {
            this.resultHolder.setResult(localNodeResult);
            this.resultHolder = null;
        }
    }
}
