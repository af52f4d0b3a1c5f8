/*
 * Binder-style interface that exposes a cast context and a session as object wrappers, along with
 * a version number. It also registers and removes discovery and session listeners, and sets
 * discovery flags and bundled options.
 */
package app.cast;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import wrapper.IObjectWrapper;

public interface CastContextProxy extends IInterface {
    IObjectWrapper getCastContext() throws RemoteException;

    IObjectWrapper getSessionWrapper() throws RemoteException;

    int getVersion() throws RemoteException;

    /**
     * Listeners added here are paired with removeListener and removeSessionListener below.
     */
    void addListener(DiscoveryListener discoveryListener) throws RemoteException;

    void addSessionListener(SessionCallbacks sessionCallbacks) throws RemoteException;

    void removeListener(DiscoveryListener discoveryListener) throws RemoteException;

    void removeSessionListener(SessionCallbacks sessionCallbacks) throws RemoteException;

    void setDiscovery(boolean useDeviceDiscovery, boolean useLaunchFeature) throws RemoteException;

    void setOptions(Bundle bundle) throws RemoteException;
}
