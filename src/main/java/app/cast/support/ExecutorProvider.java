/*
 * Contract for obtaining ExecutorService instances, either fixed-size or built on a
 * caller-supplied ThreadFactory, each taking integer settings.
 */
package app.cast.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorProvider {

	ExecutorService newExecutorWithFactory(ThreadFactory threadFactory, int i);

	ExecutorService newFixedExecutor(int i, int i2);

	ExecutorService newFixedExecutorWithFactory(int i, ThreadFactory threadFactory, int i2);
}
