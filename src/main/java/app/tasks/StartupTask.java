/*
 * Starts location and activity updates through a TrackingScheduler for the given store, then
 * constructs Defaults with the context, in that order.
 */
package app.tasks;

import android.content.Context;

import app.analytics.storage.PreferenceStore;
import app.defaults.Defaults;
import location.tracking.TrackingScheduler;

public class StartupTask implements Runnable {

  public final Context context;
  public final PreferenceStore store;

  public StartupTask(Context context, PreferenceStore store) {
    this.context = context;
    this.store = store;
  }

  @Override
  public void run() {
    new TrackingScheduler().startLocationAndActivityUpdates(context, store);
    new Defaults(context);
  }
}
