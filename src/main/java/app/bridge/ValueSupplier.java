package app.bridge;

/** Supplies a value on each get(). */
public interface ValueSupplier<T> {
    /**
     * Called again for each read, so results can differ between calls.
     */
    T get();
}
