package app.storage

/** A way to persist preferences */
interface Preference<T> {
    /**
     * Provides the raw String value that was stored with the KV store
     */
    fun getRaw(): String

    /**
     * Stores the item against the key on its constructor.
     */
    fun store(item: T)

    /**
     * Returns the item that was stored on the key from [store].
     */
    fun get(): T
}
