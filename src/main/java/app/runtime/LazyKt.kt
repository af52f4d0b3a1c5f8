package app.runtime

/**
 * Creates a new instance of the [Lazy] that is already initialized with the specified [value].
 */
public fun <T> lazyOf(value: T): Lazy<T> = object : Lazy<T> {
    override val value: T = value
    override fun isInitialized(): Boolean = true
}
