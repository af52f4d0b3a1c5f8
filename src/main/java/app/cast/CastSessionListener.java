/*
 * Binder callback interface for a cast session: state changes, application connect and disconnect,
 * received data, and connection failure or suspension, each able to throw RemoteException.
 */
package app.cast;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

public interface CastSessionListener extends IInterface {
    void onSessionStateChanged(boolean active, int state) throws RemoteException;

    void onApplicationConnected(ApplicationMetadata applicationMetadata, String applicationStatus, String sessionId, boolean wasLaunched) throws RemoteException;

    void onApplicationDisconnected(int statusCode) throws RemoteException;

    void onDataReceived(Bundle bundle) throws RemoteException;

    /**
     * Carries the failure as a ConnectionResult, unlike the int codes passed to the disconnect and
     * suspend callbacks.
     */
    void onConnectionFailed(ConnectionResult connectionResult) throws RemoteException;

    void onConnectionSuspended(int cause) throws RemoteException;
}
