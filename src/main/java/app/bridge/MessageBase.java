package app.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the settings messages: each class registers its default instance, and dispatch answers
 * the library's questions about it (initialized, schema, new instance, new builder, default).
 */
public abstract class MessageBase<M extends MessageBase<M, B>, B> {
    /**
     * Concurrent, so classes may register while others read; a later registration for a class
     * replaces the earlier one.
     */
    private static final Map<Class<?>, MessageBase<?, ?>> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    public abstract Object dispatch(int methodToInvoke, Object arg0, Object arg1);

    public static <T extends MessageBase<?, ?>> void registerDefaultInstance(Class<T> type, T instance) {
        DEFAULT_INSTANCES.put(type, instance);
    }

    public static MessageBase<?, ?> getDefaultInstance(Class<?> type) {
        // Null for a class that never registered.
        return DEFAULT_INSTANCES.get(type);
    }
}
