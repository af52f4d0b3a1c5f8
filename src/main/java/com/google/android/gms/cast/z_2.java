/*
 * Calls zzV on the client with an empty string and this call as the callback. An
 * IllegalStateException finishes the call with status 2001.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import dd.l0_2;

public final class z_2 extends dd.d_2 {
    public z_2(com.google.android.gms.common.api.c_2 apiClient) {
        super(apiClient);
    }

    @Override
    public final void doExecute(l0_2 client) throws RemoteException {
        try {
            client.zzV("", this);
        } catch (IllegalStateException e) {
            zzc(2001);
        }
    }
}
