package app.api.call;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;

import java.util.Map;
import java.util.concurrent.locks.Lock;

import common.ConnectionSettings;

/**
 * A connection in progress: calls wait in the queue; the first failure of a required api ends the
 * attempt, and once every client has connected the waiting calls, and those made after, are handed on.
 */
public final class ConnectionAttempt implements ConnectionStateHandler {
    public final ClientHandlerHost host;
    public final ConnectionSettings settings;
    public final Map<Api<?>, Boolean> apiFlags;
    public final GoogleApiAvailabilityLight availability;
    public final Api.AbstractClientBuilder<?, ?> clientBuilder;
    public final Lock lock;
    public final Context context;
    public int remaining;
    public ConnectionResult failure;

    public ConnectionAttempt(ClientHandlerHost host, ConnectionSettings settings, Map<Api<?>, Boolean> apiFlags,
            GoogleApiAvailabilityLight availability, Api.AbstractClientBuilder<?, ?> clientBuilder, Lock lock,
            Context context) {
        this.host = host;
        this.settings = settings;
        this.apiFlags = apiFlags;
        this.availability = availability;
        this.clientBuilder = clientBuilder;
        this.lock = lock;
        this.context = context;
    }

    /** Starts the attempt: every client of the host still has to connect. */
    @Override
    public void disconnectAll() {
        remaining = host.clients.size();
        failure = null;
    }

    @Override
    public void connect() {
    }

    @Override
    public boolean isConnectionReady() {
        return remaining == 0 && failure == null;
    }

    @Override
    public <A extends com.google.android.gms.common.api.a_2.b_2, R extends Result, T extends com.google.android.gms.common.api.internal.a_2<R, A>> T enqueue(T task) {
        host.callHandler.pendingCalls.add(task);
        if (isConnectionReady()) {
            handOnCalls();
        }
        return task;
    }

    @Override
    public <A extends com.google.android.gms.common.api.a_2.b_2, T extends com.google.android.gms.common.api.internal.a_2<? extends Result, A>> T enqueueWhenDisconnected(T task) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (remaining > 0) {
            remaining--;
        }
        if (isConnectionReady()) {
            handOnCalls();
            host.condition.signalAll();
        }
    }

    /** Runs the waiting calls, oldest first, on the clients they were made for. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void handOnCalls() {
        com.google.android.gms.common.api.internal.a_2 call;
        while ((call = host.callHandler.pendingCalls.poll()) != null) {
            try {
                call.run(host.clients.get(call.getClientKey()));
            } catch (DeadObjectException e) {
                // run has failed this call's result; the rest wait for the next connection.
                onConnectionSuspended(com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
                return;
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult, com.google.android.gms.common.api.a_2<?> api, boolean optional) {
        if (optional) {
            onConnected(null);
            return;
        }
        failure = connectionResult;
        host.state = new ConnectingState(host);
        host.condition.signalAll();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        host.state = new ConnectingState(host);
    }
}
