/*
 * Passes a map of event data to a push handler only when the store shows the framework registered
 * and consent granted; otherwise the data is dropped silently.
 */
package app.tasks;

import android.content.Context;

import app.analytics.storage.PreferenceStore;
import common.DebugFlags;
import serendipity.push.SerendipityPushHandler;

import java.util.Map;

import org.json.JSONException;

public class EventSendTask implements Runnable {

  public final PreferenceStore store;
  public final Context context;
  public final Map eventData;

  public EventSendTask(
      SdkHolder sdkHolder, PreferenceStore store, Context context, Map eventData) {
    this.store = store;
    this.context = context;
    this.eventData = eventData;
  }

  @Override
  public void run() {
    boolean canSendData = store.isFrameworkRegistered() && store.isUserConsentGranted();
    if (canSendData) {
      Context context = this.context;
      SerendipityPushHandler pushHandler = new SerendipityPushHandler(context, store);
      final Map eventData = this.eventData;
      // A JSONException from handlePushData is caught and nothing is reported, so run completes
      // normally in that case.
      try {
        pushHandler.handlePushData(eventData);
      } catch (JSONException e) {
        int level = DebugFlags.level;
      }
    }
  }
}
