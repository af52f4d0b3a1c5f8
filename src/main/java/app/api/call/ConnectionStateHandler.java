package app.api.call;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Result;

/** What a client does with calls and connection events in one state of its connection. */
public interface ConnectionStateHandler {
    void connect();

    /**
     * In ConnectionAttempt this starts a new attempt and resets the count of clients.
     */
    void disconnectAll();

    /**
     * Whether every client connected and none failed.
     */
    boolean isConnectionReady();

    <A extends com.google.android.gms.common.api.a_2.b_2, R extends Result, T extends com.google.android.gms.common.api.internal.a_2<R, A>> T enqueue(T task);

    <A extends com.google.android.gms.common.api.a_2.b_2, T extends com.google.android.gms.common.api.internal.a_2<? extends Result, A>> T enqueueWhenDisconnected(T task);

    void onConnected(Bundle bundle);

    /**
     * When optional is true, the api's failure does not end the connection.
     */
    void onConnectionFailed(ConnectionResult connectionResult, com.google.android.gms.common.api.a_2<?> api, boolean optional);

    void onConnectionSuspended(int cause);
}
