/*
 * Sends a text message on a namespace through the client, with this call acting as the callback
 * for the result. An argument or state error thrown synchronously finishes the call with status
 * 2001.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import dd.l0_2;

public final class u_2 extends dd.d_2 {
    public final String d;
    public final String c;

    public u_2(com.google.android.gms.common.api.c_2 apiClient, String namespace, String message) {
        super(apiClient);
        this.c = namespace;
        this.d = message;
    }

    @Override
    public final void doExecute(l0_2 client) throws RemoteException {
        try {
            client.zzQ(this.c, this.d, this);
        } catch (IllegalArgumentException | IllegalStateException e) {
            zzc(2001);
        }
    }
}
