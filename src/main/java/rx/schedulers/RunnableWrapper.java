/*
 * Implemented by objects that hold a Runnable, so callers can get that inner Runnable back.
 */
package rx.schedulers;

public interface RunnableWrapper {
    Runnable getWrappedRunnable();
}
