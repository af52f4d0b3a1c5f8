package location;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy for a remote listener: sends the location as binder transaction code 1, which
 * LocationListenerStub hands to onLocation.
 */
public final class LocationListenerProxy extends com.google.android.gms.internal.location.a_2 implements RemoteLocationListener {
    public LocationListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationListener");
    }

    @Override
    public final void onLocation(Location location) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The descriptor from the constructor goes first; the receiving side checks it before
            // reading.
            data.writeInterfaceToken(descriptor);
            // A presence flag, then the location, as the stub reads it.
            if (location == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                location.writeToParcel(data, 0);
            }
            // One-way: the call does not wait for the other side, and no reply parcel is needed.
            asBinder().transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycled even when transact throws.
            data.recycle();
        }
    }
}
