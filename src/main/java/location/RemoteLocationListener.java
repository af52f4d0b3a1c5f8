/*
 * Binder interface that delivers a single Location per call.
 */
package location;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteLocationListener extends IInterface {
    void onLocation(Location location) throws RemoteException;
}
