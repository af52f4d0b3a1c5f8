/*
 * Binder-style interface for driving a receiver application: launch or join it by id, send string
 * messages on a namespace, and set a request id.
 */
package app.cast;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.cast.LaunchOptions;

public interface ApplicationControl extends IInterface {
    void sendMessage(String namespace, String message) throws RemoteException;

    void joinApplication(String applicationId) throws RemoteException;

    void launchApplication(String applicationId, LaunchOptions options) throws RemoteException;

    void setRequestId(int requestId) throws RemoteException;
}
