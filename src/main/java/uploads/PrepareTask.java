/*
 * Callable wrapper whose result is the Boolean returned by the uploader's uploadConsumption step.
 */
package uploads;

import app.analytics.sync.DataUploader;

import java.util.concurrent.Callable;

public class PrepareTask implements Callable<Boolean>{

	public final DataUploader state;

	public PrepareTask(DataUploader state) {
		this.state = state;
	}

	@Override
	public Boolean call() {
		return state.uploadConsumption();
	}
}
