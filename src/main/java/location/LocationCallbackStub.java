/*
 * Receiving end of the ILocationCallback binder interface. The a method dispatches incoming
 * transactions to the abstract result and availability callbacks that subclasses implement.
 * asInterface turns a binder into a RemoteLocationCallback, either the local object itself or a
 * LocationCallbackProxy.
 */
package location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public abstract class LocationCallbackStub extends com.google.android.gms.internal.location.a0_2 implements RemoteLocationCallback {
    public LocationCallbackStub() {
        super("com.google.android.gms.location.ILocationCallback");
    }

    public static RemoteLocationCallback asInterface(IBinder iBinder) {
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
        // Inside the same process the local object is used directly, and otherwise calls go
        // through a proxy.
        return localInterface instanceof RemoteLocationCallback ? (RemoteLocationCallback) localInterface : new LocationCallbackProxy(iBinder);
    }

    @Override // com.google.android.gms.internal.location.a0_2
    public final boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            onLocationResult(com.google.android.gms.internal.location.o0_2.zzb(data, LocationResult.CREATOR));
        } else {
            if (code != 2) {
                return false;
            }
            onLocationAvailability(com.google.android.gms.internal.location.o0_2.zzb(data, LocationAvailability.CREATOR));
        }
        return true;
    }

    @Override
    public abstract void onLocationResult(LocationResult result) throws RemoteException;

    @Override
    public abstract void onLocationAvailability(LocationAvailability availability) throws RemoteException;
}
