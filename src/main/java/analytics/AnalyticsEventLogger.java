package analytics;

import android.os.Bundle;

/** Takes a named analytics event with its parameters. */
public interface AnalyticsEventLogger {
	/**
	 * Returns nothing, so a caller cannot tell whether the event was sent.
	 */
	void logEvent(String name, Bundle params);
}
