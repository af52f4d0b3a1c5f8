/*
 * Builds the Cast API client. The options object must be an a_2.c_2; its four fields, together
 * with the context, looper, settings and connection listeners, are passed into a new l0_2.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Looper;

import dd.l0_2;

public final class t_2 extends com.google.android.gms.common.api.a_2.a_3 {
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 buildClient(Context context, Looper looper, kd.d_2 clientSettings, Object options, com.google.android.gms.common.api.c_2.b_2 connectionCallbacks, com.google.android.gms.common.api.c_2.c_3 onConnectionFailedListener) {
        a_2.c_2 castOptions = (a_2.c_2) options;
        // Casting null succeeds, so missing options reach this check and fail with its message. An
        // object of the wrong type would already throw ClassCastException on the cast.
        kd.l_2.checkNotNull(castOptions, "Setting the API options is required.");
        return new l0_2(context, looper, clientSettings, castOptions.a, castOptions.d, castOptions.b, castOptions.c, connectionCallbacks, onConnectionFailedListener);
    }
}
