package wearable.impl;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/** Request that removes a channel listener; it ends with the removal's status. */
public final class RemoveListenerRequest extends WearableRequest<Status> {
    public final Object listener;
    public final String channelToken;

    public RemoveListenerRequest(GoogleApiClient googleApiClient, Object listener, String channelToken) {
        super(googleApiClient);
        this.listener = listener;
        this.channelToken = channelToken;
    }

    @Override
    public Status createFailedResult(Status status) {
        // Status is the result type, so a failure ends with the failure status itself.
        return status;
    }

    /**
     * The client must be a WearableApiClient, or the cast throws ClassCastException. This request
     * is the holder that receives the removal status.
     */
    @Override
    public void doExecute(com.google.android.gms.common.api.a_2.b_2 client) {
        ((WearableApiClient) client).removeListener(this, listener);
    }
}
