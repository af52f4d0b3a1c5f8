/*
 * Process-wide holder of the ExecutorProvider in use, initially DEFAULT_FACTORY.
 */
package app.cast.support;

import com.google.android.gms.internal.cast.m1_2;

public final class ExecutorRegistry {
	public static final ExecutorProvider DEFAULT_FACTORY = new m1_2();
	/**
	 * Volatile so that a replacement provider is seen by readers on every thread.
	 */
	public static volatile ExecutorProvider factory = DEFAULT_FACTORY;

	public static ExecutorProvider getFactory() {
		return factory;
	}
}
