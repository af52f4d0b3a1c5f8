/*
 * Declares the remote calls on a session across an IInterface boundary: read the remaining time in
 * milliseconds, get the session wrapped as an object, or push a flag or one of five Bundles; each
 * may throw RemoteException.
 */
package app.cast;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISessionService extends IInterface {

    long getRemainingTimeMs() throws RemoteException;

    com.google.android.gms.dynamic.IObjectWrapper wrapSession() throws RemoteException;

    void setSessionFlag(boolean flag) throws RemoteException;

    void setSessionExtras(Bundle extras) throws RemoteException;

    void setSessionOptions(Bundle options) throws RemoteException;

    void setSessionState(Bundle state) throws RemoteException;

    void setSessionConfig(Bundle config) throws RemoteException;

    void setSessionMetadata(Bundle metadata) throws RemoteException;

}
