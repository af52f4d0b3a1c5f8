package app.api.call;

import java.util.concurrent.Executor;

/**
 * Holds a listener and hands it notifications on its executor; cleared once the listener is
 * removed, after which notifications report failure.
 */
public class Station<L> {
    public final Executor executor;
    /**
     * Volatile, so a clear() on one thread is seen by notifiers on others.
     */
    public volatile L value;
    public volatile ListenerKey<L> key;

    public Station(Executor executor, L listener, String tag) {
        this.executor = executor;
        this.value = listener;
        // Fixed when the holder is made; only clear() changes it, to null.
        this.key = new ListenerKey<>(listener, tag);
    }

    public ListenerKey<L> getListenerKey() {
        return key;
    }

    public void notifyListener(Notifier<? super L> notifier) {
        // Runs on the executor, not on the caller's thread.
        executor.execute(new ListenerNotifier(this, notifier));
    }

    public void clear() {
        value = null;
        key = null;
    }

    /** Identifies a listener by the object and a tag. */
    public static final class ListenerKey<L> {
        public final L listener;
        public final String tag;

        public ListenerKey(L listener, String tag) {
            this.listener = listener;
            this.tag = tag;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ListenerKey)) return false;
            ListenerKey<?> other = (ListenerKey<?>) o;
            // Needs the same listener object, not an equal one, and equal tags; the tag must not
            // be null.
            return listener == other.listener && tag.equals(other.tag);
        }

        @Override
        public int hashCode() {
            // Matches equals by using the listener's identity hash together with the tag's hash.
            return System.identityHashCode(listener) * 31 + tag.hashCode();
        }
    }

    /** Delivers one notification to a listener. */
    public interface Notifier<L> {
        void notifyListener(L listener);

        void onNotifyListenerFailed();
    }
}
