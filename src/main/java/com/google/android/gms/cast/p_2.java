/*
 * Turns reply callbacks into results for one r_2 operation: zza for replies carrying a status
 * code, zzb for a request that got no reply.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public final class p_2 implements dd.p_2 {
    public final r_2 a;

    public p_2(r_2 operation) {
        this.a = operation;
    }

    @Override
    public final void zza(long requestId, int statusCode, Object result) {
        JSONObject jSONObject = null;
        // Any reply that is not a dd.m_2 is dropped, so the result's custom data ends up null.
        if (!(result instanceof dd.m_2)) {
            result = null;
        }
        // An IllegalStateException from setResult is swallowed, so the reply is discarded instead
        // of reaching the caller.
        try {
            r_2 castOperation = this.a;
            Status status = new Status(statusCode);
            if (result != null) {
                jSONObject = ((dd.m_2) result).zza;
            }
            castOperation.setResult(new s_2(status, jSONObject));
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public final void zzb(long requestId) {
        try {
            r_2 castOperation = this.a;
            Status status = new Status(2103);
            castOperation.setResult(new q_2(status));
        } catch (IllegalStateException e) {
        }
    }
}
