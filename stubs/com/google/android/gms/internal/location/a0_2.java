package com.google.android.gms.internal.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for an obfuscated binder stub base of Play services' location client that no served
 * build has with these members: it registers itself under the interface descriptor and hands each
 * incoming call to {@link #a} (location/LocationCallbackStub extends it).
 */
public abstract class a0_2 extends Binder implements IInterface {
    public a0_2(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return a(code, data, reply, flags);
    }

    public abstract boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
