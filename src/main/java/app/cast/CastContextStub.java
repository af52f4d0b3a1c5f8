/*
 * Abstract binder stub for the cast context: asInterface maps an IBinder to a CastContext2, using
 * a same-process object when one is available and a proxy otherwise, while subclasses implement
 * the five calls.
 */
package app.cast;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.cast.s_2;

import java.util.Map;

public abstract class CastContextStub extends s_2 implements CastContext2 {
    public static CastContext2 asInterface(IBinder binder) {
        // A null binder gives null, not a proxy.
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.ICastContext");
        // A local object of another type, or no local object at all, falls through to the proxy.
        if (queryLocalInterface instanceof CastContext2) {
            return (CastContext2) queryLocalInterface;
        }
        return new CastContext2Proxy(binder);
    }

    @Override
    public abstract Bundle getExtras() throws RemoteException;

    @Override
    public abstract CastContextWrapper getSessionManager() throws RemoteException;

    @Override
    public abstract CastContextProxy getCastOptions() throws RemoteException;

    @Override
    public abstract void sendSessionData(String name, Map data) throws RemoteException;

    @Override
    public abstract boolean isConnected() throws RemoteException;

    protected CastContextStub() {
        // Hands null to the s_2 constructor.
        super(null);
    }
}
