/*
 * A result that carries the status and custom data of a reply. p_2 builds it from the reply's
 * status code and JSON, which may be null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public final class s_2 implements b_2.a_2 {
    public final JSONObject b;
    public final Status a;

    public s_2(Status status, JSONObject customData) {
        this.a = status;
        this.b = customData;
    }

    @Override
    public final JSONObject getCustomData() {
        return this.b;
    }

    @Override
    public final Status getStatus() {
        return this.a;
    }
}
