/*
 * Handles the asynchronous registration response and chains into authentication. A successful
 * response stores the issued framework id and password, clears the registration delay and hands
 * control to the owner's authenticateAfterRegistration, which reports the final result to the same
 * initialisation callback. Failures save a JSON error entry and notify the callback. A 418 status
 * also sets a random registration delay and reports TEAPOT instead of REGISTER_FAIL.
 */
package app.analytics.sync;

import android.content.Context;

import com.norrilor.serendipity.internal.servicelayer.enums.FrameworkInitialisationError;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseRegistration;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import callback.InitialisationCallback;
import com.google.gson.Gson;
import app.analytics.storage.PreferenceStore;
import common.TimeUtils;
import common.StringUtils;

public class RegistrationCallback implements Callback<ResponseRegistration>
{

    public final long startTime;
    public final AuthorisationRequester owner;
    public final Context context;
    public final PreferenceStore store;
    public final FrameworkData data;
    public final InitialisationCallback callback;

    public RegistrationCallback(
            AuthorisationRequester owner, long startTime, Context context,
            PreferenceStore store, FrameworkData data,
            InitialisationCallback callback)
    {
        this.owner = owner;
        this.startTime = startTime;
        this.context = context;
        this.store = store;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseRegistration> call,
                           Response<ResponseRegistration> response)
    {
        if (response.isSuccessful())
        {
            ResponseRegistration registration = response.body();
            data.setFrameworkId(registration.getFrameworkID());
            data.setPassword(registration.getFrameworkPassword());
            // The credentials are persisted before authenticating, so they are kept even if the
            // following authentication fails.
            store.setFrameworkData(data);
            // Resetting the delay to zero clears any delay set by an earlier 418 response.
            store.setRegistrationDelay(0L);
            owner.authenticateAfterRegistration(context, store, data,
                    callback);
        }
        else
        {
            StringUtils.logResponse(response);
            store.saveEntry(context, TimeUtils.getDayOfYear(
                    System.currentTimeMillis()),
                    new Gson().toJson(
                            new APIError("registration", response.code(),
                                    TimeUtils.formatTimestamp(
                                            System.currentTimeMillis()), 1),
                            APIError.class));
            final FrameworkInitialisationError error;
            // A 418 response postpones the next registration by a random delay.
            if (response.code() == 418)
            {
                // nextInt(10800) yields 0 to 10799, so the stored delay lies between 10800 and
                // 21599 inclusive. A new Random is created on each call.
                store.setRegistrationDelay(
                        (long) (new Random().nextInt(10800) + 10800));
                error = FrameworkInitialisationError.TEAPOT;
            }
            else
            {
                error = FrameworkInitialisationError.REGISTER_FAIL;
            }
            // The callback is notified only after the error entry and any delay have been stored.
            callback.notifyFailure(error);
        }
    }

    @Override
    public void onFailure(Call<ResponseRegistration> call, final Throwable t)
    {
        // A transport failure never sets a delay and always reports REGISTER_FAIL, saving 499 as
        // the code in the error entry.
        callback.notifyFailure(FrameworkInitialisationError.REGISTER_FAIL);
        store.saveEntry(context, TimeUtils.getDayOfYear(
                System.currentTimeMillis()),
                new Gson().toJson(
                        new APIError("registration", 499,
                                TimeUtils.formatTimestamp(
                                        System.currentTimeMillis()), 1),
                        APIError.class));
    }
}
