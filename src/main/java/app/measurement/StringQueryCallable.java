/*
 * Callable that initializes the holder's measurement and then returns the store's query result for
 * the key given at construction. The store is read only after init has run.
 */
package app.measurement;

import java.util.concurrent.Callable;

public final class StringQueryCallable implements Callable {

    public final ServiceHolder holder;
    public final String key;

    public StringQueryCallable(ServiceHolder holder, String key) {
        this.holder = holder;
        this.key = key;
    }

    @Override
    public final Object call() throws Exception {
        this.holder.measurement.init();
        return this.holder.measurement.getStore().query(this.key);
    }
}
