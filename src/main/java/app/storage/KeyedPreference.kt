/*
 * Binds a fixed key name to a TypedRepository, so each Preference call forwards there with that
 * name.
 */
package app.storage

class KeyedPreference<T>(
    val name: String,
    val repository: TypedRepository<T>
) : Preference<T> {

    override fun getRaw(): String = repository.getRaw(name)

    override fun store(item: T) {
        repository.store(name, item)
    }

    override fun get(): T =
        repository.get(name)
}
