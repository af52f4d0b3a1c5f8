/*
 * Base for media operations run against a channel. doExecute takes the channel's lock, stores the
 * live api client in the channel's sender so that sends made during zza can reach it, then runs
 * zza and clears the client. Subclasses finish either directly through setResult or through the
 * callback from a(), which wraps this operation.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.zzan;
import com.google.android.gms.common.api.Status;

import dd.l0_2;

import java.lang.ref.WeakReference;

public abstract class r_2 extends dd.t_2 {
    /**
     * The client is held weakly so that a pending operation does not keep it alive. If the client
     * has been collected, the operation finishes with 2100.
     */
    public final WeakReference<com.google.android.gms.common.api.c_2> d;
    public dd.p_2 c;
    public final b_2 e;

    public r_2(b_2 channel, com.google.android.gms.common.api.c_2 apiClient) {
        super(apiClient);
        this.e = channel;
        this.d = new WeakReference<>(apiClient);
    }

    @Override
    public final com.google.android.gms.common.api.Result createFailedResult(Status status) {
        return new q_2(status);
    }

    public abstract void zza(l0_2 client) throws zzan;

    @Override
    public final void doExecute(com.google.android.gms.common.api.a_2.b_2 baseClient) throws RemoteException {
        l0_2 client = (l0_2) baseClient;
        synchronized (this.e.a) {
            com.google.android.gms.common.api.c_2 apiClient = this.d.get();
            if (apiClient == null) {
                Status status = new Status(2100);
                setResult(new q_2(status));
                return;
            }
            // This must be set before zza, because o_2.zzb throws when no client is stored.
            this.e.c.a = apiClient;
            try {
                zza(client);
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Throwable th) {
                Status status2 = new Status(2100);
                setResult(new q_2(status2));
            }
            this.e.c.a = null;
        }
    }

    /**
     * Creates one p_2 the first time and hands back the same instance on later calls, so every
     * reply reaches this operation.
     */
    public final dd.p_2 a() {
        if (this.c == null) {
            this.c = new p_2(this);
        }
        return this.c;
    }
}
