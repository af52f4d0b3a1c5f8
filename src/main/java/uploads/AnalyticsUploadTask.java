/*
 * Sends cached, unsent analytics records to the server in one asynchronous request. It reads the
 * records from AnalyticsSerialisedDatabase, wraps them with the client and framework ids, config
 * version and revision, and app name and version, then enqueues the call. True means a request was
 * queued and false that nothing was pending; the reply is handled later by AnalyticsCallback
 * through a ListSyncCallback over the same records.
 */
package uploads;

import android.content.Context;

import app.analytics.storage.PreferenceStore;
import app.analytics.sync.AnalyticsCallback;
import app.analytics.sync.DataUploader;
import app.analytics.sync.ListSyncCallback;

import actionstore.AnalyticsSerialisedDatabase;
import actionstore.CacheSync;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAnalytics;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.AnalyticsModel;

import app.analytics.network.ApiClient;

import common.StringUtils;

import common.AppInfo;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;

public class AnalyticsUploadTask implements Callable<Boolean> {

	public final DataUploader state;

	public AnalyticsUploadTask(DataUploader state) {
		this.state = state;
	}

	@Override
	public Boolean call() {

		PreferenceStore settings = state.settings;
		Context context = state.context;

		List<AnalyticsModel> dataList;
		// Only the database read holds the lock, so the network call does not block other users of
		// the analytics cache.
		synchronized (CacheSync.analyticsLock) {
			dataList = new AnalyticsSerialisedDatabase(context).fetchUnsent();
		}

		if (StringUtils.isNotEmpty(dataList)) {

			dataList.size();
			RequestAnalytics requestAnalytics = new RequestAnalytics(
					state.frameworkData.getClientId(),
					state.frameworkData.getFrameworkId(),
					dataList,
					settings.getConfigVersion(),
					settings.getConfigRevision(),
					AppInfo.getAppName(state.context),
					AppInfo.getAppVersion(state.context)
			);

			ListSyncCallback analyticsSync = new ListSyncCallback(state, dataList);

			Call<Object> call = ApiClient.createClient(settings).api.sendFrameworkAnalytics(
					state.frameworkData.getAuthenticationToken(),
					requestAnalytics
			);

			String requestUrl = call.request().url().toString();
			new Gson().toJson(requestAnalytics);

			call.enqueue(new AnalyticsCallback(state, analyticsSync, requestUrl));

			return true;


		} else { return false; }

	}
}
