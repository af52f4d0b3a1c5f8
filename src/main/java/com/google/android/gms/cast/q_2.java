/*
 * A result that holds only a status, with custom data always null. It serves failures and outcomes
 * decided without a reply.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public final class q_2 implements b_2.a_2 {
    public final Status a;

    public q_2(Status status) {
        this.a = status;
    }

    @Override
    public final JSONObject getCustomData() {
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.a;
    }
}
