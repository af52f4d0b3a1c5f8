/*
 * Launches an application by id with the caller's LaunchOptions, passed unchanged, and with this
 * call as the result callback. Only an IllegalStateException thrown synchronously is turned into
 * status 2001.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import dd.l0_2;

public final class w_2 extends d0_2 {
    public final LaunchOptions d;
    public final String c;

    public w_2(com.google.android.gms.common.api.c_2 apiClient, String applicationId, LaunchOptions launchOptions) {
        super(apiClient);
        this.c = applicationId;
        this.d = launchOptions;
    }

    @Override
    public final void doExecute(l0_2 client) throws RemoteException {
        try {
            client.zzM(this.c, this.d, this);
        } catch (IllegalStateException e) {
            zzc(2001);
        }
    }
}
