/*
 * Carries an Android context and a preference store together as final public fields, each set once
 * in the constructor.
 */
package bootstrap;

import android.content.Context;

import app.analytics.storage.PreferenceStore;

public class ServiceDependencies {

	public final Context context;
	public final PreferenceStore settings;

	public ServiceDependencies(Context context, PreferenceStore settings) {
		this.context = context;
		this.settings = settings;
	}
}
