/*
 * Refreshes profiles by building a ProfileSync from the context and store and calling
 * refreshProfiles once per run.
 */
package app.tasks;

import android.content.Context;

import app.analytics.storage.PreferenceStore;
import app.profiles.ProfileSync;

public class UpdateTask implements Runnable {

  public final Context context;
  public final PreferenceStore store;

  public UpdateTask(SdkHolder sdkHolder, Context context, PreferenceStore store) {
    this.context = context;
    this.store = store;
  }

  @Override
  public void run() {
    new ProfileSync(context, store).refreshProfiles();
  }
}
