/*
 * Decides whether a sync may run and starts it, and fetches socioeconomic codes synchronously.
 * syncAll and shouldSync apply the same checks in the same order: the network is connected,
 * settings are not locked down, then the token is valid, with re-authentication through
 * Authenticator when it is not. syncAll runs these checks and DataUploader.runSyncTasks under
 * DataUploader.lock, so concurrent callers wait for each other's whole pass.
 * fetchSocioeconomicCodes blocks on execute, so on Android it must run off the main thread.
 */
package app.analytics.sync;

import android.content.Context;
import android.util.Pair;

import common.StringUtils;
import app.analytics.network.ApiClient;
import app.analytics.storage.PreferenceStore;
import common.DebugFlags;
import common.NetworkUtils;
import common.TimeUtils;

import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SyncDispatcher {

    public static final int NO_FLAGS = 0;

    public final AuthorisationRequester helper = new AuthorisationRequester();

    //<editor-fold desc="syncAll">

    /**
     * Initiates an upload on all of the non-socioeconomic components when syncing.
     *
     * @param context Application context used for access to necessary resources.
     * @param settings PreferenceStore: shared preferences
     */
    public void syncAll(final Context context, final PreferenceStore settings) {
        // The uploader reads frameworkData here, before any re-authentication below.
        DataUploader dataUploader = new DataUploader(context, settings);
        synchronized (DataUploader.lock) {
            if (NetworkUtils.isConnected(context)) {
                if (!settings.isLockedDown()) {
                    if (!settings.isTokenValid()) {
                        // After a successful authentication the uploader's copy is refreshed,
                        // because it still holds the old token; if authentication fails, the pass
                        // ends without syncing.
                        if (Authenticator.authenticate(context, settings)) {
                            dataUploader.frameworkData = settings.getFrameworkData();
                        } else {
                            return;
                        }
                    }

                    // Blocks for up to 35 seconds in invokeAll while DataUploader.lock is held.
                    dataUploader.runSyncTasks();
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="fetchSocioeconomicCodes">
    /**
     * Fetches socioeconomic codes from the service layer.
     *
     * @param context Application context used for access to necessary resources.
     * @param settings PreferenceStore: shared preferences
     * @param countryCode String used to retrieve socioeconomic data
     * @param data values sent with the request; nothing is fetched when empty
     * @return whether the request succeeded, with the response body on success
     */
    public static Pair<Boolean, ResponseSocioeconomic> fetchSocioeconomicCodes(final Context context,
            final PreferenceStore settings, String countryCode,
            List<String> data) {
        boolean success = true;
        ResponseSocioeconomic responseBody = null;
        // When isNotEmpty rejects data, no request is sent and the result is (false, null).
        if (StringUtils.isNotEmpty(data)) {
            FrameworkData frameworkData = settings.getFrameworkData();
            // Parsed to the int 1 for the call.
            String frameworkVersion = "1";

            Call<ResponseSocioeconomic> socioeconomicCall = ApiClient.getInstance(settings).service
                    .getSocioeconomicCodes(frameworkData.getAuthenticationToken(), frameworkData.getClientId(),
                            Integer.parseInt(frameworkVersion), countryCode, data);

            System.nanoTime();

            try {
                // Blocks until a response arrives or an IOException is thrown.
                Response<ResponseSocioeconomic> response = socioeconomicCall.execute();

                int logLevel = DebugFlags.level;
                System.nanoTime();

                if (response.isSuccessful()) {
                    responseBody = response.body();
                    new Gson().toJson(responseBody);
                } else {
                    // A non-2xx reply gives (false, null), sets the lockdown expiry and saves an
                    // APIError labelled socioeconomic with the HTTP code.
                    success = false;
                    response.code();
                    StringUtils.readErrorBody(response);
                    settings.setLockDownExpiry(21600);
                    settings.saveEntry(context, TimeUtils.formatKey(System.currentTimeMillis()),
                            new Gson().toJson(
                                    new APIError("socioeconomic", response.code(),
                                            TimeUtils.formatTimestamp(System.currentTimeMillis()), 1),
                                    APIError.class));
                }
            } catch (IOException e) {
                int verbosity = DebugFlags.verboseLevel;

                // A network failure gives (false, null) and records code 499, without setting the
                // lockdown expiry.
                success = false;
                settings.saveEntry(context, TimeUtils.formatKey(System.currentTimeMillis()),
                        new Gson().toJson(
                                new APIError("socioeconomic", 499,
                                        TimeUtils.formatTimestamp(System.currentTimeMillis()), 1),
                                APIError.class));
            }
        } else {
            success = false;
        }
        // responseBody is assigned only on a 2xx reply, so a 200 reply yields (true, body).
        return new Pair<>(success, responseBody);
    }
    //</editor-fold>

    //<editor-fold desc="Checks">
    public static boolean shouldSync(Context context, PreferenceStore settings) {

        // Same checks as syncAll in the same order, but taken without DataUploader.lock and
        // without starting any tasks; when the token is invalid, the authentication result is
        // returned.
        if (!NetworkUtils.isConnected(context)) {
            return false;
        }

        if (settings.isLockedDown()){
            return false;
        }

        if (!settings.isTokenValid()) {
            return Authenticator.authenticate(context, settings);
        }

        return true;
    }
    //</editor-fold>
}
