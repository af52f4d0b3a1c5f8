/*
 * Content observer with a null handler. Every change notification increments the shared
 * Flag.changeCount counter.
 */
package app.bridge;

import android.database.ContentObserver;

public final class SettingsChangeObserver extends ContentObserver {
  public SettingsChangeObserver() {
    super(null);
  }
  
  @Override
  public final void onChange(boolean selfChange) {
    Flag.changeCount.incrementAndGet();
  }
}
