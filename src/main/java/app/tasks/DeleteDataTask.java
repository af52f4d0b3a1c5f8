/*
 * Asks the backend to delete the registered user's data and reports through a UserDataListener;
 * with no listener it does nothing. An unregistered store or missing framework data gives
 * NOT_INITIALISED, and a false shouldSync gives NETWORK_ERROR. Otherwise it enqueues an
 * asynchronous delete call whose DeleteUserDataCallback reports the result.
 */
package app.tasks;

import android.content.Context;

import com.norrilor.serendipity.api.userdata.UserDataError;
import com.norrilor.serendipity.api.userdata.UserDataListener;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseDelete;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import app.analytics.storage.PreferenceStore;
import app.analytics.sync.DeleteUserDataCallback;
import app.analytics.sync.SyncDispatcher;
import app.analytics.sync.AuthorisationRequester;
import app.analytics.network.ApiClient;

import retrofit2.Call;

public class DeleteDataTask implements Runnable {

  public final SdkHolder sdkHolder;
  public final UserDataListener listener;
  public final Context context;

  public DeleteDataTask(SdkHolder sdkHolder, UserDataListener listener, Context context) {
    this.sdkHolder = sdkHolder;
    this.listener = listener;
    this.context = context;
  }

  @Override
  public void run() {
    if (listener == null) {
      return;
    }

    PreferenceStore store = new PreferenceStore(context);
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
          final Call<ResponseDelete> call =
              ApiClient.create(store)
                  .api
                  .deleteFramework(
                      frameworkData.getAuthenticationToken(),
                      frameworkData.getClientId(),
                      frameworkData.getFrameworkId());
          // The start time goes to the callback with the helper, store and context; run returns at
          // once and the listener hears from the callback instead.
          final long startTime = System.nanoTime();
          call.enqueue(new DeleteUserDataCallback(helper, startTime, store, context, listener));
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
