/*
 * Callable wrapper that runs the uploader's uploadProfiles step and reports true whatever that
 * step does.
 */
package uploads;

import app.analytics.sync.DataUploader;

import java.util.concurrent.Callable;

public class FlushTask implements Callable<Boolean> {
	public final DataUploader state;

	public FlushTask(DataUploader state) {
		this.state = state;
	}

	@Override
	public Boolean call() {
		state.uploadProfiles();
		return true;
	}
}
