package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for an obfuscated API-client class of a Play services build that no registry serves
 * under this name: the client handle that the project's calls pass around, and its two callback
 * interfaces.
 */
public abstract class c_2 {

    /** Closes the client's connection. */
    public abstract void disconnect();

    /** Told when the client connects or its connection is suspended. */
    public interface b_2 {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when the client fails to connect. */
    public interface c_3 {
        void onConnectionFailed(ConnectionResult result);
    }
}
