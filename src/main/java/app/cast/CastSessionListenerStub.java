/*
 * Abstract binder stub for the session callbacks: asInterface resolves an IBinder to a
 * CastSessionListener, returning a same-process implementation directly and a
 * CastSessionListenerProxy otherwise, while subclasses handle the six callbacks.
 */
package app.cast;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.cast.s_2;

public abstract class CastSessionListenerStub extends s_2 implements CastSessionListener {
  public static CastSessionListener asInterface(IBinder binder) {
    // Null input returns null, so callers must check the result before use.
    if (binder == null) {
      return null;
    }
    // Looks up the local object under the cast-session descriptor string; the instanceof check
    // also sends a local object of some other type to the proxy path.
    IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.ICastSession");
    if (queryLocalInterface instanceof CastSessionListener) {
      return (CastSessionListener) queryLocalInterface;
    }
    return new CastSessionListenerProxy(binder);
  }

  @Override
  public abstract void onSessionStateChanged(boolean active, int state) throws RemoteException;

  @Override
  public abstract void onApplicationConnected(ApplicationMetadata applicationMetadata, String applicationStatus, String sessionId, boolean wasLaunched) throws RemoteException;

  @Override
  public abstract void onApplicationDisconnected(int statusCode) throws RemoteException;

  @Override
  public abstract void onDataReceived(Bundle bundle) throws RemoteException;

  @Override
  public abstract void onConnectionFailed(ConnectionResult connectionResult) throws RemoteException;

  @Override
  public abstract void onConnectionSuspended(int cause) throws RemoteException;

  protected CastSessionListenerStub() {
    // Hands null to the s_2 constructor.
    super(null);
  }
}
