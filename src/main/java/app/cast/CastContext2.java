/*
 * Binder interface for a cast context, where every call can fail with RemoteException across the
 * process boundary.
 */
package app.cast;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface CastContext2 extends IInterface {
    Bundle getExtras() throws RemoteException;

    CastContextWrapper getSessionManager() throws RemoteException;

    CastContextProxy getCastOptions() throws RemoteException;

    /**
     * The map is raw-typed, so its key and value types go unchecked.
     */
    void sendSessionData(String name, Map data) throws RemoteException;

    boolean isConnected() throws RemoteException;
}
