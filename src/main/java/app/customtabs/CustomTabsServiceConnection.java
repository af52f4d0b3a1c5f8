/*
 * Adapts an Android service binding into a Custom Tabs client by wrapping the connected binder in
 * a CustomTabsClient and passing it to the subclass callback. The context field must be set before
 * binding completes.
 */
package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.customtabs.aidl.ICustomTabsService;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

  public Context context;

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {

    // With no context the client cannot be built, so the connection fails fast with an exception
    // here.
    if (this.context == null) {
      throw new IllegalStateException(
          "Custom Tabs Service connected before an "
              + "applicationcontext has been provided.");
    }
    CustomTabsClient customTabsClient =
        new CustomTabsClient(ICustomTabsService.Stub.asInterface(service), name, this.context) {};
    onCustomTabsServiceConnected(name, customTabsClient);
  }

  public abstract void onCustomTabsServiceConnected(
      ComponentName name, CustomTabsClient customTabsClient);

}
