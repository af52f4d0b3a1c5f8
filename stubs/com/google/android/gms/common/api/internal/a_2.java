package com.google.android.gms.common.api.internal;

import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.c_2;

/**
 * Stand-in for an obfuscated API method class of a Play services build that no registry serves
 * under this name: the served BaseImplementation.ApiMethodImpl, which does the work, built from an
 * api and a client handle.
 */
public abstract class a_2<R extends Result, A extends Api.AnyClient> extends BaseImplementation.ApiMethodImpl<R, A> {
    protected a_2(Api<?> api, GoogleApiClient client) {
        super(api, client);
    }

    /** The project's own client handle gives no looper: results are delivered on the main one. */
    protected a_2(Api<?> api, c_2 client) {
        super(new BasePendingResult.CallbackHandler<R>(Looper.getMainLooper()));
    }

    /** Runs the call through the client-handle form, which the project's requests implement. */
    @Override
    protected void doExecute(A client) throws RemoteException {
        doExecute((com.google.android.gms.common.api.a_2.b_2) client);
    }

    protected void doExecute(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        throw new UnsupportedOperationException("no call for " + client);
    }
}
