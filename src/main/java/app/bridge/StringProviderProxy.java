/*
 * Proxy that wraps an IBinder, passing the IStringProvider interface descriptor to BinderProxy.
 */
package app.bridge;

import android.os.IBinder;

public final class StringProviderProxy extends BinderProxy implements StringProvider {
  public StringProviderProxy(IBinder binder) {
    super(binder, "com.google.android.gms.measurement.api.internal.IStringProvider");
  }
}
