/*
 * Binder-style interface for a cast session. It reports the application and session ids, state and
 * status flags, and a wrapped client, and accepts updates to status, connection, input, mute,
 * passive state and tag.
 */
package app.cast;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface Session2 extends IInterface {
    String getApplicationId() throws RemoteException;

    int getState() throws RemoteException;

    String getSessionId() throws RemoteException;

    /**
     * Uses the gms dynamic IObjectWrapper, not the wrapper package type that CastContextProxy
     * uses.
     */
    IObjectWrapper getWrappedClient() throws RemoteException;

    int getVersion() throws RemoteException;

    boolean isActive() throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isDisconnecting() throws RemoteException;

    boolean isMuted() throws RemoteException;

    boolean isResuming() throws RemoteException;

    boolean isStopped() throws RemoteException;

    void notifyStatus(int status) throws RemoteException;

    void setActiveInputState(int state) throws RemoteException;

    void setConnectionState(int state) throws RemoteException;

    void setMuted(boolean muted) throws RemoteException;

    void setPassiveState(int state) throws RemoteException;

    void setSessionTag(String tag) throws RemoteException;
}
