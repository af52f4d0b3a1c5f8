/*
 * Starts the framework for this install unless a stored TEAPOT_EXPIRY time is still in the future.
 * It initialises the cache, sets the installation flag, then either registers a new framework or
 * authenticates an existing one. Registration sends client credentials, device and install IDs,
 * the configuration signature and build details, and hands the async result to
 * RegistrationCallback. Both paths share the dispatcher's AuthorisationRequester and the same
 * result listener.
 */
package app.tasks;

import android.content.Context;
import android.os.Build;

import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.internal.servicelayer.enums.FrameworkInitialisationError;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseRegistration;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import actionstore.CacheSync;

import app.analytics.storage.PreferenceStore;
import app.analytics.sync.RegistrationCallback;
import app.analytics.sync.SyncDispatcher;
import app.analytics.sync.AuthorisationRequester;
import app.analytics.network.ApiClient;
import callback.InitialisationCallback;
import app.util.DeviceIds;

import retrofit2.Call;

public class InitialiseTask implements Runnable {

  public final PreferenceStore store;
  public final Context context;
  public final ClientConfiguration configuration;

  public InitialiseTask(PreferenceStore store, Context context, ClientConfiguration configuration) {
    this.store = store;
    this.context = context;
    this.configuration = configuration;
  }

  @Override
  public void run() {
    final SyncDispatcher controller = new SyncDispatcher();

    // TEAPOT_EXPIRY defaults to 0, so a fresh store always runs; if it holds now plus 60000 ms,
    // runs within the next minute return without doing anything.
    final long teapotExpiry = store.preferences.getLong("TEAPOT_EXPIRY", 0l);
    final boolean run = System.currentTimeMillis() >= teapotExpiry;
    if (run) {
      final Context context = this.context;
      final ClientConfiguration configuration = this.configuration;
      final InitialisationCallback<FrameworkInitialisationError> listener =
          new InitialisationCallback<FrameworkInitialisationError>() {
            @Override
            public void onResult(FrameworkInitialisationError error) {
              switch (error) {
              }
            }
          };
      final AuthorisationRequester helper = controller.helper;
      // CacheSync is initialised with the context on every run that passes the expiry check.
      CacheSync.init(context);
      context
          .getSharedPreferences("norrilor_quick_shared_preferences", 0)
          .getBoolean("IS_NEW_INSTALLATION", false);
      // IS_NEW_INSTALLATION is set to true in the private quick preferences file (mode 0), with
      // apply writing it asynchronously.
      context
          .getSharedPreferences("norrilor_quick_shared_preferences", 0)
          .edit()
          .putBoolean("IS_NEW_INSTALLATION", true)
          .apply();
      final PreferenceStore preferenceStore = new PreferenceStore(context);
      final FrameworkData frameworkData = preferenceStore.getFrameworkData();
      if (frameworkData == null) {
        // not registered yet: register a new framework with the backend
        final FrameworkData newFrameworkData = new FrameworkData(configuration);
        final String signature = newFrameworkData.getClientConfiguration().getSignature();
        // The request is built from the new FrameworkData; a null configuration signature is sent
        // as an empty string, and the platform field is always Android.
        final RequestRegistration registration =
            new RequestRegistration(
                newFrameworkData.getClientId(),
                newFrameworkData.getSecret(),
                DeviceIds.getDeviceId(context),
                DeviceIds.getInstallId(context),
                signature == null ? "" : signature,
                "Android",
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.MODEL);
        registration.toString();
        final Call<ResponseRegistration> call =
            ApiClient.create(preferenceStore).api.register(registration);
        final long startTime = System.nanoTime();
        call.enqueue(
            new RegistrationCallback(
                helper, startTime, context, preferenceStore, newFrameworkData, listener));
      } else {
        // Stored framework data skips registration and goes straight to authentication with the
        // same helper and listener.
        helper.authenticateAfterRegistration(context, preferenceStore, frameworkData, listener);
      }
    }
  }
}
