/*
 * Binder interface for creating a session from a category string and reading the current session
 * id and whether it is active.
 */
package app.cast;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface SessionProvider extends IInterface {
    IObjectWrapper createSession(String categoryForCast) throws RemoteException;

    String getSessionId() throws RemoteException;

    boolean isSessionActive() throws RemoteException;
}
