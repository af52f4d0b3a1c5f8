/*
 * Keyed access to values of one type, plus their raw stored text.
 */
package app.storage

interface TypedRepository<T> {
    fun getRaw(key: String): String
    fun store(key: String, item: T)
    fun get(key: String): T
}
