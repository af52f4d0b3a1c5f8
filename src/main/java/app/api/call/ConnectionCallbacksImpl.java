/*
 * Once connected, sends a request through CommonService.api on the client and routes its result to
 * an OnResultCallback. The client is taken from the shared AtomicReference, so it must be set
 * before onConnected fires. A null client there fails in checkNotNull. Suspension is ignored.
 */
package app.api.call;

import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import com.google.android.gms.common.internal.Preconditions;
import service.CommonService;

public final class ConnectionCallbacksImpl implements com.google.android.gms.common.api.c_2.b_2 {
    public final AtomicReference<com.google.android.gms.common.api.c_2> clientRef;
    public final ClientState listenerHolder;
    public final AppUtils resultHolder;

    public ConnectionCallbacksImpl(ClientState clientState, AtomicReference<com.google.android.gms.common.api.c_2> atomicReference, AppUtils resultHolder) {
        this.listenerHolder = clientState;
        this.clientRef = atomicReference;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        ClientState clientState = this.listenerHolder;
        // The reference is read at connection time, not at construction.
        com.google.android.gms.common.api.c_2 client = Preconditions.checkNotNull((com.google.android.gms.common.api.c_2) this.clientRef.get());
        AppUtils resultHolder = this.resultHolder;
        Objects.requireNonNull(clientState);
        // The callback receives the client state, the result holder, the flag true and the same
        // client that sent the request.
        CommonService.api.sendRequest(client).setResultCallback(new OnResultCallback(clientState, resultHolder, true, client));
    }

    @Override
    public final void onConnectionSuspended(int cause) {
    }
}
