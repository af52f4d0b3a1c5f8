/*
 * Receiving end of the ILocationListener binder interface: transactions become calls to the
 * abstract onLocation, and asInterface returns either the local object or a LocationListenerProxy.
 */
package location;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LocationListenerStub extends com.google.android.gms.internal.location.a0_2 implements RemoteLocationListener {
    public LocationListenerStub() {
        super("com.google.android.gms.location.ILocationListener");
    }

    public static RemoteLocationListener asInterface(IBinder iBinder) {
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        // A local implementation is used directly, and other binders are wrapped in a proxy.
        return localInterface instanceof RemoteLocationListener ? (RemoteLocationListener) localInterface : new LocationListenerProxy(iBinder);
    }

    @Override // com.google.android.gms.internal.location.a0_2
    public final boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only transaction code 1 is handled, and any other code returns false; its payload is
        // decoded with Location.CREATOR.
        if (code != 1) {
            return false;
        }
        onLocation(com.google.android.gms.internal.location.o0_2.zzb(data, Location.CREATOR));
        return true;
    }

    @Override
    public abstract void onLocation(Location location) throws RemoteException;
}
