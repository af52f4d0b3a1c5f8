package com.google.android.gms.internal.location;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for an obfuscated binder proxy base of Play services' location client that no served
 * build has with these members: it holds the remote binder and its interface descriptor
 * (location/LocationCallbackProxy extends it).
 */
public class a_2 implements IInterface {
    private final IBinder remote;
    public final String descriptor;

    public a_2(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
