/*
 * Abstract binder stub for the session provider: it passes its descriptor to s_2, and a answers
 * transaction codes 1 to 4, three of them by calling the abstract methods and writing their
 * results to the reply.
 */
package app.cast;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.cast.s_2;
import com.google.android.gms.internal.cast.x_2;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class SessionProviderStub extends s_2 implements SessionProvider {
    public SessionProviderStub() {
        super("com.google.android.gms.cast.framework.ISessionProvider");
    }

    // Dispatches an incoming binder transaction by its code; unknown codes are not handled.
    @Override
    public final boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            IObjectWrapper createSession = createSession(data.readString());
            // In every handled branch, writeNoException goes before any payload, because the
            // reading side consumes that exception header first.
            reply.writeNoException();
            x_2.zze(reply, createSession);
        } else if (code != 2) {
            if (code == 3) {
                String sessionId = getSessionId();
                reply.writeNoException();
                reply.writeString(sessionId);
            } else if (code != 4) {
                return false;
            } else {
                reply.writeNoException();
                // Code 4 reads nothing from data and replies with a fixed integer constant.
                reply.writeInt(12451000);
            }
        } else {
            boolean isSessionActive = isSessionActive();
            reply.writeNoException();
            x_2.zzb(reply, isSessionActive);
        }
        return true;
    }

    @Override
    public abstract IObjectWrapper createSession(String categoryForCast) throws RemoteException;

    @Override
    public abstract String getSessionId() throws RemoteException;

    @Override
    public abstract boolean isSessionActive() throws RemoteException;
}
