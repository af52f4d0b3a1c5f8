package components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Stand-in for an obfuscated Firebase components build's optional provider as
 * app.database.work.MultiActionTask names it (its handler and delegate; the served class keeps
 * them private). Nothing in the app creates it.
 */
public class OptionalProvider<T> {
    public Deferred.DeferredHandler<T> handler;
    public volatile Provider<T> delegate = (Provider<T>) (Provider<?>) EmptyProvider.INSTANCE;
}
