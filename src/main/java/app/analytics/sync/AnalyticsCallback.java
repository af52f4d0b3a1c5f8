/*
 * Reports the result of one analytics upload back to the caller and records failures. A successful
 * HTTP response only notifies the listener. A non-success response sets a lockdown expiry in the
 * owner's settings, notifies the listener, and saves an APIError entry that carries the HTTP
 * status. A transport failure notifies the listener and saves an entry with status 499. Saved
 * entries are keyed by the formatted current time and stored through the owner's settings and
 * context.
 */
package app.analytics.sync;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;

import app.analytics.callbacks.SyncCallback;
import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import common.StringUtils;
import common.TimeUtils;

public class AnalyticsCallback implements Callback<Object> {

	public final String eventType;
	public final SyncCallback listener;
	public final DataUploader owner;

	public AnalyticsCallback(final DataUploader owner, final SyncCallback listener, final String eventType) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.eventType = eventType;
	}

	@Override
	public void onFailure(final Call<Object> call, final Throwable e) {

		String tag = DataUploader.TAG;
		e.getMessage();

		// The listener is told about the failure before the error entry is written, so its
		// reaction does not wait on storage.
		listener.onFailure();

		// no response arrived, so the error is recorded with status 499
		owner.settings.saveEntry(owner.context, 
				TimeUtils.formatKey(System.currentTimeMillis()),
				new Gson().toJson(new APIError("analytics",
						499,
						TimeUtils.toSeconds(System.currentTimeMillis()),
						1
						), APIError.class));


	}

	@Override
	public void onResponse(final Call<Object> call, final Response<Object> response) {

		if (response.isSuccessful()) {
			String tag = DataUploader.TAG;
			response.code();
			new Gson().toJson(response.body());

			listener.onSuccess();

		} else {

			String tag = DataUploader.TAG;
			response.code();
			response.toString();
			StringUtils.logResponse(response);

			// 6 * 60 * 60 evaluates to 21600, the number of seconds in six hours.
			owner.settings.setLockDownExpiry(6 * 60 * 60);
			listener.onFailure();

			// The stored error carries the real HTTP status from the response, unlike the fixed
			// 499 used when no response arrives.
			owner.settings.saveEntry(owner.context, 
					TimeUtils.formatKey(System.currentTimeMillis()),
					new Gson().toJson(new APIError("analytics",
							response.code(),
							TimeUtils.toSeconds(System.currentTimeMillis()),
							1
							), APIError.class));


		}

	}

}
