package app.runtime

/**
 * A value holder whose value may be initialized lazily.
 */
public interface Lazy<out T> {
    /**
     * The value of this instance.
     */
    public val value: T

    /**
     * Returns `true` if a value for this instance has already been initialized,
     * and `false` otherwise.
     */
    public fun isInitialized(): Boolean
}
