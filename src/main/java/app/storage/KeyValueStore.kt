package app.storage

/** A way to persist key-value pairs in String format */
interface KeyValueStore {
    /**
     * Values are held as strings, so typed data must be encoded before storing.
     */
    fun store(key: String, jsonData: String)
    fun get(key: String): String
    fun version(): Int
    fun clear()
}
