/*
 * Acts as the outcome callback for one upload batch and sets the sent flag on the three lists that
 * made up the batch. Success sets the flags to true and failure sets them to false. Each update
 * uses a new database object built from the helper's context. Each update runs under the CacheSync
 * lock for its store. The two action-database updates take the lock separately, so another holder
 * can run between them.
 */
package app.analytics.sync;

import actionstore.ActionDatabase;
import actionstore.CacheSync;
import actionstore.ProfileDatabase;
import app.analytics.callbacks.SyncCallback;

import java.util.List;

public class SyncTask implements SyncCallback{

	public final DataUploader helper;

	public final List logList;
	public final List errorList;
	public final List eventList;

	public SyncTask(final DataUploader helper, final List eventList, final List logList, final List errorList){

		super();

		this.helper = helper;

		this.eventList = eventList;
		this.logList = logList;
		this.errorList = errorList;

	}

	@Override
	public void onFailure() {

		String tag = DataUploader.TAG;

		// The event list belongs to the profile store, so it is guarded by profileLock. The log
		// and error lists use actionLock.
		synchronized (CacheSync.profileLock) {
			new ProfileDatabase(helper.context).updateSendStatus(eventList, false);
		}
		synchronized (CacheSync.actionLock) {
			new ActionDatabase(helper.context).markProfileActionsSent(logList, false);
		}
		synchronized (CacheSync.actionLock) {
			new ActionDatabase(helper.context).markErrorsSent(errorList, false);
		}


	}

	@Override
	public void onSuccess() {

		String tag = DataUploader.TAG;

		synchronized (CacheSync.profileLock) {
			new ProfileDatabase(helper.context).updateSendStatus(eventList, true);
		}
		synchronized (CacheSync.actionLock) {
			new ActionDatabase(helper.context).markProfileActionsSent(logList, true);
		}
		synchronized (CacheSync.actionLock) {
			new ActionDatabase(helper.context).markErrorsSent(errorList, true);
		}

	}
	

}
