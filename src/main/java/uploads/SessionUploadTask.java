/*
 * Uploads paired session intervals together with pending states. It reads states and unsent
 * sessions under their own locks, pairs start and end records in memory, writes the unpaired ones
 * back, and sends the pairs and states in one RequestSessions call. That call is enqueued with a
 * SessionCallback wrapping a DualListSyncCallback over both lists.
 */
package uploads;

import android.content.Context;

import app.analytics.storage.PreferenceStore;
import app.analytics.sync.DataUploader;
import app.analytics.sync.DualListSyncCallback;
import app.analytics.sync.SessionCallback;
import app.holder.ContextBundle;

import actionstore.CacheSync;
import actionstore.SessionDatabase;
import actionstore.StateDatabase;

import com.norrilor.serendipity.internal.application.model.ContainerSession;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestSessions;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitSession;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitState;

import app.analytics.network.ApiClient;

import common.StringUtils;

import common.AppInfo;
import common.DebugFlags;
import common.TimeUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import retrofit2.Call;

public class SessionUploadTask implements Callable<Boolean> {

	public final DataUploader state;

	public SessionUploadTask(DataUploader state) {
		this.state = state;
	}

	@Override
	public Boolean call() {

		PreferenceStore settings = state.settings;
		Context context = state.context;

		List<RetrofitState> stateList;
		// States and sessions use separate locks, and each lock is held only for its own database
		// access.
		synchronized (CacheSync.stateLock) {
			stateList = new StateDatabase(context).fetchPendingStates();
		}
		stateList.size();
		ContextBundle holder = new ContextBundle(state.context, state.settings);

		List<ContainerSession> sessionList;
		synchronized (CacheSync.sessionLock) {
			sessionList = new SessionDatabase(state.context).takeUnsentSessions();
		}
		int length = sessionList.size();
		List<RetrofitSession> pairs = new ArrayList<>();
		// Flags end records that are already paired, so one end never closes two starts; its
		// indices match sessionList.
		boolean[] usedEnds = new boolean[length];
		// pair each started session with the first later ended session of the same activity
		for (int i = 0; i < length; i++) {
			if (sessionList.get(i).isStarted()) {
				ContainerSession startSession = sessionList.get(i);
				Objects.toString(startSession);

				// Index i is a start and fails the isStarted test, so only later entries match,
				// and an end listed before its start is never paired. Example: start A at 0, start
				// A at 1, end A at 2, end A at 3 gives pairs (0,2) and (1,3).
				for (int j = i; j < length; j++) {
					if (!usedEnds[j] && !sessionList.get(j).isStarted()
							&& startSession.getActivityHash() == sessionList.get(j).getActivityHash()) {
						ContainerSession endSession = sessionList.get(j);
						Objects.toString(endSession);

						RetrofitSession session = new RetrofitSession(
								startSession.getSessionId(),
								endSession.getSessionId(),
								TimeUtils.formatWithOffset(startSession.getTimestamp(), startSession.getOffset()),
								TimeUtils.formatWithOffset(endSession.getTimestamp(), endSession.getOffset())
						);

						session.toString();
						usedEnds[j] = true;
						pairs.add(session);
						break;
					}
				}
			}
		}

		pairs.size();

		// drop paired sessions; the unpaired ones are stored again
		for (int i = 0; i < sessionList.size(); i++) {
			for (RetrofitSession pair : pairs) {
				if (pair.getSessionIdStart().equals(sessionList.get(i).getSessionId())
						|| pair.getSessionIdEnd().equals(sessionList.get(i).getSessionId())) {
					// Removal shifts later entries left, so i steps back to re-examine the same
					// index.
					sessionList.remove(i);
					i--;
					break;
				}
			}
		}

		sessionList.size();

		int sessionLimit = DebugFlags.lowAccuracyLimit;
		synchronized (CacheSync.sessionLock) {
			// This runs before the empty check below, so unpaired records are written back even
			// when nothing is sent.
			new SessionDatabase(holder.context).markSessionsSent(sessionList, false);
		}
		pairs.size();

		boolean sessionsSent = false;
		// Sending goes ahead when either list has entries, so states alone or pairs alone still go
		// out.
		if (!StringUtils.isNotEmpty(pairs) && !StringUtils.isNotEmpty(stateList)) {
			return sessionsSent;
		}


		RequestSessions requestSessions = new RequestSessions(
				state.frameworkData.getClientId(),
				state.frameworkData.getFrameworkId(),
				AppInfo.getAppName(state.context),
				AppInfo.getAppVersion(state.context),
				state.settings.getConfigVersion(),
				state.settings.getConfigRevision()
		);

		requestSessions.setSessionList(pairs);
		requestSessions.setStateList(stateList);

		// The callback receives the same two lists that went into the request, tying the reply to
		// exactly what was sent.
		DualListSyncCallback listener = new DualListSyncCallback(state, pairs, stateList);

		Call<Object> call = ApiClient.createClient(settings).api.sendSessions(
				state.frameworkData.getAuthenticationToken(),
				requestSessions
		);

		String requestUrl = call.request().url().toString();
		new Gson().toJson(requestSessions);

		call.enqueue(new SessionCallback(state, listener, requestUrl));

		return true;
	}
}
