/*
 * Binder interface for per-session operations: one call returns a context wrapper, and the rest
 * take an IObjectWrapper as their first argument to start, end, stop or close the session or set
 * its mute, device name, volume, app id and state.
 */
package app.cast;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface SessionCallbacks extends IInterface {
    /**
     * This is the only call that takes no wrapper argument.
     */
    IObjectWrapper getContextWrapper() throws RemoteException;

    void startSession(IObjectWrapper iObjectWrapper, int sessionStartFlag) throws RemoteException;

    void endSession(IObjectWrapper iObjectWrapper) throws RemoteException;

    void stopSession(IObjectWrapper iObjectWrapper, int sessionStopFlag) throws RemoteException;

    void setMuted(IObjectWrapper iObjectWrapper, boolean buttonPressed)
            throws RemoteException;

    void setDeviceName(IObjectWrapper iObjectWrapper, String deviceName) throws RemoteException;

    void setVolume(IObjectWrapper iObjectWrapper, int newVolume) throws RemoteException;

    void setAppId(IObjectWrapper iObjectWrapper, String appId) throws RemoteException;

    void close(IObjectWrapper iObjectWrapper) throws RemoteException;

    /**
     * The state is passed as a plain int flag, with no range fixed by this interface.
     */
    void setState(IObjectWrapper iObjectWrapper, int windowAliveFlag) throws RemoteException;
}
