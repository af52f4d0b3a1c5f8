/*
 * Handles the death of a callback's binder by unlinking the death recipient stored for that binder
 * and removing its entry, all while holding the lock on the owning service's field.
 */
package app.customtabs;

import android.os.IBinder;
import android.os.IInterface;

import androidx.browser.customtabs.CustomTabsService;

import java.util.NoSuchElementException;

public final class ServiceDeathRecipient implements IBinder.DeathRecipient {

  public final CustomTabsService.a connection;
  public final CustomTabsCallback callback;

  public ServiceDeathRecipient(CustomTabsService.a connection, CustomTabsCallback callback) {
    this.connection = connection;
    this.callback = callback;
  }

  @Override
  public final void binderDied() {
    final CustomTabsService service = connection.this$0;
    try {
      synchronized (service.a) {
        final IInterface remoteCallback = callback.remoteCallback;
        final IBinder binder;
        // A callback with no remote interface has no binder, so nothing is unlinked or removed.
        if (remoteCallback == null) {
          binder = null;
        } else {
          binder = remoteCallback.asBinder();
        }
        if (binder != null) {
          // unlinkToDeath throws NoSuchElementException when the recipient is not linked; the
          // catch below absorbs it, which also skips the remove.
          binder.unlinkToDeath(service.a.get(binder), 0);
          service.a.remove(binder);
        }
      }
    } catch (NoSuchElementException e) {
      // the binder was already unlinked
    }
  }
}
