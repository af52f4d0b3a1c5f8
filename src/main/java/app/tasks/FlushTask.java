/*
 * Uploads stored profiles through DataUploader only when the static SyncDispatcher.shouldSync
 * check passes for the given context and store; otherwise the run does nothing.
 */
package app.tasks;

import android.content.Context;

import app.analytics.storage.PreferenceStore;
import app.analytics.sync.DataUploader;
import app.analytics.sync.SyncDispatcher;

public class FlushTask implements Runnable {

  public final Context context;
  public final PreferenceStore store;

  public FlushTask(SdkHolder sdkHolder, Context context, PreferenceStore store) {
    this.context = context;
    this.store = store;
  }

  @Override
  public void run() {
    final SyncDispatcher syncer = new SyncDispatcher();
    final Context context = this.context;
    final PreferenceStore store = this.store;
    if (SyncDispatcher.shouldSync(context, store)) {
      new DataUploader(context, store).uploadProfiles();
    }
  }
}
