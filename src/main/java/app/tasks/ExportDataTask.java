/*
 * Requests an export of the registered user's data and reports through a UserDataListener; without
 * a listener it returns at once. An unregistered store or missing framework data gives
 * NOT_INITIALISED, and a false shouldSync gives NETWORK_ERROR. Otherwise it enqueues the
 * getFWExportDataId call with an ExportCallback that reports the outcome.
 */
package app.tasks;

import android.content.Context;

import com.norrilor.serendipity.api.userdata.UserDataError;
import com.norrilor.serendipity.api.userdata.UserDataListener;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseExport;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import app.analytics.storage.PreferenceStore;
import app.analytics.sync.ExportCallback;
import app.analytics.sync.SyncDispatcher;
import app.analytics.sync.AuthorisationRequester;
import app.analytics.network.ApiClient;

import retrofit2.Call;

public class ExportDataTask implements Runnable {

  public final SdkHolder sdkHolder;
  public final UserDataListener listener;
  public final Context context;

  public ExportDataTask(SdkHolder sdkHolder, UserDataListener listener, Context context) {
    this.sdkHolder = sdkHolder;
    this.listener = listener;
    this.context = context;
  }

  @Override
  public void run() {
    if (listener == null) {
      return;
    }

    final PreferenceStore store = new PreferenceStore(context);
    if (store.isFrameworkRegistered()) {
      final AuthorisationRequester helper = this.sdkHolder.controller.helper;
      final UserDataError error;
      final String message;
      // The sync check runs first, so when shouldSync is false the result is NETWORK_ERROR even if
      // framework data is missing.
      if (!SyncDispatcher.shouldSync(context, store)) {
        error = UserDataError.NETWORK_ERROR;
        message = "Network error";
      } else {
        final FrameworkData frameworkData = store.getFrameworkData();
        if (frameworkData != null) {
          // The call carries the stored authentication token plus the client and framework IDs
          // from the saved framework data.
          final Call<ResponseExport> call =
              ApiClient.create(store)
                  .api
                  .getFWExportDataId(
                      frameworkData.getAuthenticationToken(),
                      frameworkData.getClientId(),
                      frameworkData.getFrameworkId());
          final long startTime = System.nanoTime();
          call.enqueue(new ExportCallback(helper, startTime, listener, store, context));
          return;
        }
        error = UserDataError.NOT_INITIALISED;
        message = "Initialise not called";
      }
      listener.onError(error, message);
    } else {
      listener.onError(UserDataError.NOT_INITIALISED, "Serendipity has not been initialised");
    }
  }
}
