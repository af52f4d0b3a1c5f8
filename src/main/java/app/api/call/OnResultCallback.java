/*
 * Hands a Status result to resultHolder and then, only when disconnect was set, disconnects
 * client. All fields are set once in the constructor and are only read in onResult.
 */
package app.api.call;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/** Hands the status of the request sent on connect on to the waiting result. */
public final class OnResultCallback implements ResultCallback<Status> {
    public final ClientState state;
    public final AppUtils resultHolder;
    public final boolean disconnect;
    public final com.google.android.gms.common.api.c_2 client;

    public OnResultCallback(ClientState state, AppUtils resultHolder, boolean disconnect,
            com.google.android.gms.common.api.c_2 client) {
        this.state = state;
        this.resultHolder = resultHolder;
        this.disconnect = disconnect;
        this.client = client;
    }

    @Override
    public void onResult(Status status) {
        resultHolder.setResult(status);
        // The disconnect comes after the status has been handed on.
        if (disconnect) {
            client.disconnect();
        }
    }
}
