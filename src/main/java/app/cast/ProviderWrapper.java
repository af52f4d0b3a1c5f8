/*
 * Wraps a CastContextWrapper so that fetching its wrapped object does not throw: a RemoteException
 * is logged and turned into a null result.
 */
package app.cast;

import android.os.RemoteException;

import logging.Logger;
import wrapper.IObjectWrapper;

public final class ProviderWrapper {
    public static final Logger logger = new Logger("DiscoveryManager");
    public final CastContextWrapper contextWrapper;

    public final IObjectWrapper getWrappedThis() {
        try {
            return this.contextWrapper.getWrappedThis();
        } catch (RemoteException e) {
            logger.d(e, "Unable to call %s on %s.", "getWrappedThis", CastContextWrapper.class.getSimpleName());
            // Callers must handle null, which means the remote call failed.
            return null;
        }
    }

    public ProviderWrapper(CastContextWrapper contextWrapper) {
        this.contextWrapper = contextWrapper;
    }
}
