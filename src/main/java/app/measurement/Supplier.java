package app.measurement;

/** Supplies a value on each get(). */
public interface Supplier<T> {
    /**
     * Each call may return a different value; nothing here caches it.
     */
    T get();
}
