/*
 * Sends, asynchronously, the authentication request that follows a successful registration, and
 * reports the outcome to an initialisation callback. On success it stores the token and expiry,
 * marks the framework as registered with an install timestamp and notifies success. Then, if a
 * cloud messaging token is stored, it flags that token as sent and may start uploading profiles
 * when the sync dispatcher allows. On an error status or a transport failure it notifies failure
 * and saves a count_auth label and a JSON error entry under the current day of year.
 */
package app.analytics.sync;

import android.content.Context;

import com.norrilor.serendipity.internal.servicelayer.enums.FrameworkInitialisationError;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseAuthentication;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import callback.InitialisationCallback;
import com.google.gson.Gson;
import app.analytics.network.ApiClient;
import app.analytics.storage.PreferenceStore;
import common.TimeUtils;
import common.StringUtils;

public class AuthorisationRequester
{
    public static final String TAG = "c";

    /**
     * The request is built from the client id, framework id and password held in the given data,
     * so these must already be set. The registration callback sets them just before calling this.
     */
    public final void authenticateAfterRegistration(
            Context context, PreferenceStore p,
            FrameworkData data,
            InitialisationCallback<FrameworkInitialisationError> callback)
    {
        final RequestAuthentication request = new RequestAuthentication(
                data.getClientId(), data.getFrameworkId(), data.getPassword(),
                p.getConfigVersion(), p.getConfigRevision());

        final Call<ResponseAuthentication> call =
                ApiClient.create(p).api.auth(request);

        // enqueue returns at once and the callbacks below run later, so callers learn the result
        // only through the initialisation callback.
        call.enqueue(new Callback<ResponseAuthentication>()
        {
            @Override
            public void onResponse(
                    Call<ResponseAuthentication> call,
                    Response<ResponseAuthentication> result)
            {
                if (result.isSuccessful())
                {
                    ResponseAuthentication authResponse = result.body();
                    data.setAuthenticationToken(
                            authResponse.getAuthenticationToken());
                    data.setExpiresIn(authResponse.getExpiresIn());
                    p.setTokenExpiry(authResponse.getExpiresIn());
                    p.setFrameworkData(data);
                    // Each flag is written through its own editor and applied separately, after
                    // the token and framework data have been saved.
                    p.prefs.new Editor()
                            .putBoolean("IS_FRAMEWORK_REGISTERED", true)
                            .apply();
                    p.prefs.new Editor()
                            .putLong("INSTALL_TIMESTAMP",
                                    System.currentTimeMillis())
                            .apply();
                    // Success is reported before the optional upload step, so a skipped upload
                    // does not change what the caller is told.
                    callback.notifySuccess();

                    // When no token is stored, the default empty string fails this check, so both
                    // the sent flag and the upload are skipped.
                    if (StringUtils.hasValue(
                            p.prefs.getString("CLOUD_MESSAGING_TOKEN", "")))
                    {
                        p.prefs.new Editor()
                                .putBoolean("CLOUD_TOKEN_SENT", true)
                                .apply();
                        SyncDispatcher dispatcher = new SyncDispatcher();
                        // The upload starts with profiles, and only when the dispatcher's check
                        // passes for this context and store.
                        if (dispatcher.shouldSync(context, p))
                        {
                            //Instance the Uploader and begin uploading.
                            DataUploader uploader =
                                    new DataUploader(context, p);
                            uploader.uploadProfiles();
                        }
                    }

                }
                else
                {
                    StringUtils.logResponse(result);
                    // Both failure paths report the same AUTHENTICATION_FAIL error. This branch
                    // saves the server's status code in the error entry, while onFailure saves 499
                    // because no response arrived.
                    callback.notifyFailure(
                            FrameworkInitialisationError.AUTHENTICATION_FAIL);
                    p.saveLabel(context, TimeUtils.getDayOfYear(
                            System.currentTimeMillis()), "count_auth");
                    p.saveEntry(context, TimeUtils.getDayOfYear(
                            System.currentTimeMillis()),
                            new Gson().toJson(
                                    new APIError("authorisation",
                                            result.code(),
                                            TimeUtils.formatTimestamp(
                                                    System.currentTimeMillis()),
                                            1), APIError.class));
                }
            }

            @Override
            public void onFailure(
                    Call<ResponseAuthentication> call, final Throwable t)
            {
                callback.notifyFailure(
                        FrameworkInitialisationError.AUTHENTICATION_FAIL);
                p.saveLabel(context, TimeUtils.getDayOfYear(
                        System.currentTimeMillis()), "count_auth");
                p.saveEntry(context, TimeUtils.getDayOfYear(
                        System.currentTimeMillis()),
                        new Gson().toJson(
                                new APIError("authorisation", 499,
                                        TimeUtils.formatTimestamp(
                                                System.currentTimeMillis()), 1),
                                APIError.class));

            }
        });
    }
}
