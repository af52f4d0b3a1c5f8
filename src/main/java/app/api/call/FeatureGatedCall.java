/*
 * Base for calls whose subclasses decide, for each client session, whether they can run and which
 * features they need.
 */
package app.api.call;

import com.google.android.gms.common.Feature;

public abstract class FeatureGatedCall extends ApiCall {
    public FeatureGatedCall(int bitMask) {
        super(bitMask);
    }

    public abstract boolean canRun(ClientSession<?> clientSession);

    public abstract Feature[] getFeatures(ClientSession<?> clientSession);
}
