package app.api.call;

import java.util.concurrent.Executor;

/** The listener holder that the location calls register and remove by key: a Station. */
public class ListenerHolder<L> extends Station<L> {
    /**
     * The listener and the tag together form the key used to remove it.
     */
    public ListenerHolder(Executor executor, L listener, String tag) {
        super(executor, listener, tag);
    }
}
