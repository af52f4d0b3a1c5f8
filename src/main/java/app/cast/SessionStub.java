/*
 * Base for Session2 implementations, with a helper that turns an IBinder into a Session2.
 */
package app.cast;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.cast.BinderStub;

public abstract class SessionStub extends BinderStub implements Session2 {
    protected SessionStub() {
        super(null);
    }

    // Returns the in-process implementation if there is one, otherwise a remote proxy.
    public static Session2 asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // The local object is used only if it was attached under this descriptor and implements
        // Session2; otherwise calls go through a SessionProxy.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.ISession");
        return queryLocalInterface instanceof Session2 ? (Session2) queryLocalInterface : new SessionProxy(binder);
    }
}
