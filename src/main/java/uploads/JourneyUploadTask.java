/*
 * Uploads unsent journeys read from JourneyCacheDatabase under CacheSync.journeyLock. It builds a
 * RequestServiceLayer with the client and framework ids, app name and version, and config version
 * and revision, attaches the journeys, and hands it to the uploader's postRequest with an
 * ErrorListSyncCallback over the same list. It returns false when nothing is pending and true once
 * the request is handed off.
 */
package uploads;

import android.content.Context;

import app.analytics.storage.PreferenceStore;
import app.analytics.sync.DataUploader;
import app.analytics.sync.ErrorListSyncCallback;

import actionstore.CacheSync;
import actionstore.JourneyCacheDatabase;

import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;

import common.StringUtils;

import common.AppInfo;

import java.util.List;
import java.util.concurrent.Callable;

public class JourneyUploadTask implements Callable<Boolean> {

	public final DataUploader state;


	public JourneyUploadTask(DataUploader state) {
		this.state = state;
	}

	@Override
	public Boolean call() {

		PreferenceStore settings = state.settings;
		Context context = state.context;

		List<Journey> pendingJourneyList;
		synchronized (CacheSync.journeyLock) {
			pendingJourneyList = new JourneyCacheDatabase(context).getUnsentJourneys();
		}

		// When isNotEmpty rejects the list, no request is built and the task reports false.
		if (!StringUtils.isNotEmpty(pendingJourneyList)) {
			return false;
		}

		RequestServiceLayer requestServiceLayer = new RequestServiceLayer(
				state.frameworkData.getClientId(),
				state.frameworkData.getFrameworkId(),
				AppInfo.getAppName(state.context),
				AppInfo.getAppVersion(state.context),
				settings.getConfigVersion(),
				settings.getConfigRevision()
		);

		requestServiceLayer.setBimbles(pendingJourneyList);

		ErrorListSyncCallback listener = new ErrorListSyncCallback(state, pendingJourneyList);
		state.postRequest(requestServiceLayer, listener, "core", "contextual_journeys");

		return true;
	}

}
