/*
 * Turns the HTTP outcome of a session upload into calls on a SyncCallback. A 2xx reply calls
 * onSuccess. Any other reply sets the lockdown expiry in the uploader's settings, calls onFailure
 * and saves an APIError labelled sessions with the HTTP code. A transport failure calls onFailure
 * and saves an APIError with the fixed code 499, but does not touch the lockdown expiry. It
 * follows the same steps as the inline callback in DataUploader.postRequest, except that the API
 * name is fixed.
 */
package app.analytics.sync;

import app.analytics.callbacks.SyncCallback;
import common.StringUtils;
import common.TimeUtils;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionCallback implements Callback<Object> {

    public final DataUploader uploader;

    public final SyncCallback callback;

    public final String sessionName;

    public SessionCallback(DataUploader uploader, SyncCallback callback, String sessionName) {
        this.uploader = uploader;
        this.callback = callback;
        this.sessionName = sessionName;
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        if (response.isSuccessful()) {
            String tag = DataUploader.TAG;
            response.code();
            new Gson().toJson(response.body());
            callback.onSuccess();
        } else {
            String tag = DataUploader.TAG;
            response.code();
            response.toString();
            StringUtils.readErrorBody(response);
            uploader.settings.setLockDownExpiry(21600);
            callback.onFailure();
            // The key comes from the current time, the same scheme DataUploader uses for its error
            // entries.
            this.uploader.settings.saveEntry(this.uploader.context, TimeUtils.formatKey(System.currentTimeMillis()),
                    new Gson().toJson(
                            new APIError("sessions", response.code(),
                                    TimeUtils.formatTimestamp(System.currentTimeMillis()), 1),
                            APIError.class));
        }
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        String tag = DataUploader.TAG;
        t.getMessage();
        callback.onFailure();
        // No HTTP status exists on this path, so 499 is recorded in its place.
        this.uploader.settings.saveEntry(this.uploader.context, TimeUtils.formatKey(System.currentTimeMillis()),
                new Gson().toJson(
                        new APIError("sessions", 499, TimeUtils.formatTimestamp(System.currentTimeMillis()), 1),
                        APIError.class));
    }
}
