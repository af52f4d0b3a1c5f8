package app.tasks;

import android.content.Context;

import app.analytics.storage.PreferenceStore;
import app.update.UpdateRunner;

/**
 * Runs one update pass for the given context and store.
 */
public class UpdateTask implements Runnable {

  public final Context context;
  public final PreferenceStore store;

  public UpdateTask(SdkHolder sdkHolder, Context context, PreferenceStore store) {
    this.context = context;
    this.store = store;
  }

  @Override
  public void run() {
    new UpdateRunner().execute(context, store);
  }
}
