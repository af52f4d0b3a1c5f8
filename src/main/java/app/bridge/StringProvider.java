/*
 * Binder interface for a string provider; it adds no methods to IInterface.
 */
package app.bridge;

import android.os.IInterface;

public interface StringProvider extends IInterface {}
