/*
 * Client-side binder proxy for the ILocationCallback interface, which
 * LocationCallbackStub.asInterface returns when the binder has no matching local implementation.
 */
package location;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public final class LocationCallbackProxy extends com.google.android.gms.internal.location.a_2 implements RemoteLocationCallback {
    public LocationCallbackProxy(IBinder iBinder) {
        // This descriptor has to match the one the stub registers, or transactions will not be
        // matched on the other side.
        super(iBinder, "com.google.android.gms.location.ILocationCallback");
    }

    @Override
    public final void onLocationAvailability(LocationAvailability availability) throws RemoteException {
        throw null;
    }

    @Override
    public final void onLocationResult(LocationResult result) throws RemoteException {
        throw null;
    }
}
