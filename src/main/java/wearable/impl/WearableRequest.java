/*
 * Base for requests sent through the Wearable API, binding each request to Wearable.API and the
 * given GoogleApiClient; subclasses supply the execution and the failed result.
 */
package wearable.impl;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

public abstract class WearableRequest<R extends Result> extends com.google.android.gms.common.api.internal.a_2<R, WearableApiClient> {
    public WearableRequest(GoogleApiClient googleApiClient) {
        super(Wearable.API, googleApiClient);
    }
}
