/*
 * Handles the asynchronous response to a data export request and forwards the outcome to a user
 * data listener. A successful response passes the export id from the body to the listener. An
 * error status or a transport failure reports NETWORK_ERROR with the same message and saves a JSON
 * error entry tagged export under the current day of year.
 */
package app.analytics.sync;

import android.content.Context;

import com.norrilor.serendipity.api.userdata.UserDataError;
import com.norrilor.serendipity.api.userdata.UserDataListener;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseExport;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;
import app.analytics.storage.PreferenceStore;
import common.TimeUtils;
import common.StringUtils;

public class ExportCallback implements Callback<ResponseExport>
{
    public final long timestamp;
    public final UserDataListener listener;

    public final PreferenceStore store;
    public final Context context;

    public ExportCallback(
            AuthorisationRequester owner, long timestamp,
            UserDataListener listener, PreferenceStore store,
            Context context)
    {
        this.timestamp = timestamp;
        this.listener = listener;
        this.store = store;
        this.context = context;
    }

    @Override
    public void onResponse(
            Call<ResponseExport> call,
            Response<ResponseExport> response)
    {
        // Only statuses that Retrofit treats as successful go this way. Because the listener sees
        // the same error for any other status, the actual code is kept only in the saved entry.
        if (response.isSuccessful())
        {
            ResponseExport exportResponse = response.body();
            listener.onSuccess(exportResponse.getExportId());
        }
        else
        {
            StringUtils.logResponse(response);
            listener.onError(UserDataError.NETWORK_ERROR,
                    "Network error");
            // The entry is grouped by the day of year of the current time, not by the timestamp
            // field.
            store.saveEntry(context, TimeUtils.getDayOfYear(
                    System.currentTimeMillis()),
                    new Gson().toJson(
                            new APIError("export", response.code(),
                                    TimeUtils.formatTimestamp(
                                            System.currentTimeMillis()), 1),
                            APIError.class));
        }
    }

    @Override
    public void onFailure(Call<ResponseExport> call, Throwable t)
    {
        listener.onError(UserDataError.NETWORK_ERROR,
                "Network error");
        // With no response available, 499 is stored as the code so the entry keeps the same shape
        // as in the status case.
        store.saveEntry(context, TimeUtils.getDayOfYear(
                System.currentTimeMillis()),
                new Gson().toJson(
                        new APIError("export", 499,
                                TimeUtils.formatTimestamp(
                                        System.currentTimeMillis()), 1),
                        APIError.class));
    }
}
