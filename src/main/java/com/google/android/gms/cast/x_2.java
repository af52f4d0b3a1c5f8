/*
 * Calls zzL with the application id, the session id and a null third argument, with this call
 * receiving the result. A synchronous IllegalStateException finishes it with status 2001.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import dd.l0_2;

public final class x_2 extends d0_2 {
    public final String c;
    public final String d;

    public x_2(com.google.android.gms.common.api.c_2 apiClient, String applicationId, String sessionId) {
        super(apiClient);
        this.c = applicationId;
        this.d = sessionId;
    }

    @Override
    public final void doExecute(l0_2 client) throws RemoteException {
        try {
            client.zzL(this.c, this.d, null, this);
        } catch (IllegalStateException e) {
            zzc(2001);
        }
    }
}
