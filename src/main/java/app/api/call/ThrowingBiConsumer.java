/*
 * Two-argument consumer whose accept may throw RemoteException, unlike
 * java.util.function.BiConsumer.
 */
package app.api.call;

import android.os.RemoteException;

public interface ThrowingBiConsumer<T, U> {
    void accept(T first, U second) throws RemoteException;
}
