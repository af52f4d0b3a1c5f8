/*
 * Runs a full sync by handing the context and store to a new SyncDispatcher's syncAll, with no
 * shouldSync check of its own.
 */
package app.tasks;

import android.content.Context;

import app.analytics.storage.PreferenceStore;
import app.analytics.sync.SyncDispatcher;

public class SyncTask implements Runnable {

  public final Context context;
  public final PreferenceStore store;

  public SyncTask(SdkHolder sdkHolder, Context context, PreferenceStore store) {
    this.context = context;
    this.store = store;
  }

  @Override
  public void run() {
    new SyncDispatcher().syncAll(context, store);
  }
}
