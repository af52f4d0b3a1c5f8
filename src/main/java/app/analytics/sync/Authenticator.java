/*
 * Performs a blocking authentication request built from the stored framework credentials and
 * config version and revision, and reports whether a token was obtained. On success the token and
 * its expiry are written into the framework data and into the store. On an error status or an I/O
 * failure, a JSON error entry keyed by the current day of year is saved instead. Either way,
 * callers see only the boolean result.
 */
package app.analytics.sync;

import android.content.Context;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseAuthentication;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import com.google.gson.Gson;
import app.analytics.network.ApiClient;
import app.analytics.storage.PreferenceStore;
import common.TimeUtils;
import common.StringUtils;

public class Authenticator
{

    public static final int DEFAULT_VALUE = 0;

    /**
     * Runs on the calling thread because it uses execute(). It returns true only when a non-null
     * body was received and stored.
     */
    public static boolean authenticate(final Context context,
                                final PreferenceStore pref)
    {
        FrameworkData data = pref.getFrameworkData();
        RequestAuthentication request = new RequestAuthentication(
                data.getClientId(), data.getFrameworkId(), data.getPassword(),
                pref.getConfigVersion(), pref.getConfigRevision());

        final Call<ResponseAuthentication> call =
                ApiClient.create(pref).api.auth(request);
        try
        {
            final Response<ResponseAuthentication> result = call.execute();
            if (result.isSuccessful())
            {
                //body() can be null here!
                ResponseAuthentication authResponse = result.body();
                if (authResponse == null)
                {
                    return false;
                }
                // The token is set on the same data object read at the start, and that object is
                // then saved back as a whole, so its other stored fields are kept.
                data.setAuthenticationToken(
                        authResponse.getAuthenticationToken());
                data.setExpiresIn(authResponse.getExpiresIn());
                pref.setTokenExpiry(authResponse.getExpiresIn());
                pref.setFrameworkData(data);
                return true;
            }
            else
            {
                int code = result.code();
                StringUtils.logResponse(result);
                // An error status also sets a lock-down expiry in the store, which the I/O failure
                // branch does not do.
                pref.setLockDownExpiry(21600L);
                pref.saveEntry(context, TimeUtils.getDayOfYear(
                        System.currentTimeMillis()),
                        new Gson().toJson(
                                new APIError("authorisation", code,
                                        TimeUtils.formatTimestamp(
                                                System.currentTimeMillis()), 1),
                                APIError.class));
                return false;
            }
        }
        catch (IOException e)
        {
            // No response exists here, so 499 is recorded in place of an HTTP status.
            pref.saveEntry(context, TimeUtils.getDayOfYear(
                    System.currentTimeMillis()),
                    new Gson().toJson(
                            new APIError("authorisation", 499,
                                    TimeUtils.formatTimestamp(
                                            System.currentTimeMillis()), 1),
                            APIError.class));
            return false;
        }
    }
}
