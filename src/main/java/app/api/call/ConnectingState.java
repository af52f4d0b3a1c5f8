/*
 * Connection-state handler that replaces itself with a fresh ConnectionAttempt when connect is
 * called. The swap happens under the host's lock. It calls disconnectAll on the new attempt and
 * wakes every thread waiting on host.condition. Calls passed to enqueue are added to the host's
 * pendingCalls and returned unchanged, while enqueueWhenDisconnected always throws. The connection
 * callbacks are empty in this state.
 */
package app.api.call;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import com.google.android.gms.common.api.Result;

public final class ConnectingState implements ConnectionStateHandler {
    @NotOnlyInitialized
    public final ClientHandlerHost client;

    public ConnectingState(ClientHandlerHost clientHandlerHost) {
        this.client = clientHandlerHost;
    }

    @Override
    public final void connect() {
        ClientHandlerHost host = this.client;
        // The state swap and the signal both happen under host.lock; the finally block releases it
        // even if the constructor or disconnectAll throws.
        host.lock.lock();
        try {
            host.state = new ConnectionAttempt(host, host.settings, host.apiFlags, host.availability, host.clientBuilder, host.lock, host.context);
            // disconnectAll is called on the new attempt, not on this object.
            host.state.disconnectAll();
            host.condition.signalAll();
        } finally {
            host.lock.unlock();
        }
    }

    @Override
    public final void disconnectAll() {
        // Each client in the host's map is disconnected, and then the active call set is replaced
        // with an empty immutable set.
        for (com.google.android.gms.common.api.a_2.f_2 clientContext : this.client.clients.values()) {
            clientContext.disconnect();
        }
        ClientHandlerHost host = this.client;
        host.callHandler.activeCalls = Collections.emptySet();
    }

    @Override
    public final boolean isConnectionReady() {
        return true;
    }

    @Override
    public final <A extends com.google.android.gms.common.api.a_2.b_2, R extends Result, T extends com.google.android.gms.common.api.internal.a_2<R, A>> T enqueue(T task) {
        ClientCallRecord callHandler = this.client.callHandler;
        // The task is queued here, not run.
        callHandler.pendingCalls.add(task);
        return task;
    }

    @Override
    public final <A extends com.google.android.gms.common.api.a_2.b_2, T extends com.google.android.gms.common.api.internal.a_2<? extends Result, A>> T enqueueWhenDisconnected(T task) {
        // Every call made in this state fails at once.
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    @Override
    public final void onConnected(Bundle bundle) {
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult, com.google.android.gms.common.api.a_2<?> api, boolean optional) {
    }

    @Override
    public final void onConnectionSuspended(int cause) {
    }
}
