/*
 * Gives out request ids and sends messages for the channel through the Cast API, using the api
 * client currently stored in field a.
 */
package com.google.android.gms.cast;

import yc.t1_2;

public final class o_2 implements dd.o_2 {
    public long b;
    public final b_2 c;
    public com.google.android.gms.common.api.c_2 a;

    public o_2(b_2 channel) {
        this.c = channel;
        this.b = 0L;
    }

    @Override
    public final long zza() {
        // Uses pre-increment, so the first id handed out is 1.
        return ++this.b;
    }

    @Override
    public final void zzb(String namespace, String message, long sequenceNumber, String sourceId) {
        // Field a is set only while r_2.doExecute runs a subclass's zza, so a send outside that
        // window throws here.
        if (this.a == null) {
            throw new IllegalStateException("No GoogleApiClient available");
        }
        a_2.CastApi.sendMessage(this.a, namespace, message).setResultCallback(new t1_2(this, sequenceNumber));
    }
}
