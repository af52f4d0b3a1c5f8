/*
 * Launches an application by id. The LaunchOptions keep their defaults except for
 * relaunch-if-running, which is set to false. Only an IllegalStateException becomes status 2001;
 * other exceptions propagate.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import dd.l0_2;

public final class v_2 extends d0_2 {
    public final String c;

    public v_2(com.google.android.gms.common.api.c_2 apiClient, String applicationId) {
        super(apiClient);
        this.c = applicationId;
    }

    @Override
    public final void doExecute(l0_2 client) throws RemoteException {
        try {
            LaunchOptions options = new LaunchOptions();
            options.setRelaunchIfRunning(false);
            client.zzM(this.c, options, this);
        } catch (IllegalStateException e) {
            zzc(2001);
        }
    }
}
