/*
 * Holds one ServiceDependencies built from the given context and preference store, exposed as a
 * final public field.
 */
package bootstrap;

import android.content.Context;

import app.analytics.storage.PreferenceStore;

public class ServiceContainer {

	public final ServiceDependencies services;

	public ServiceContainer(final Context context, PreferenceStore settings) {
		services = new ServiceDependencies(context, settings);
	}

}
