/*
 * Builds TypedRepository instances over one shared KeyValueStore, handing the Moshi instance and
 * error reporter to the type-driven adapter for a given reflected Type.
 */
package app.storage

import com.welredor.android.common.RepositoryAdapterImpl
import com.squareup.moshi.Moshi
import errorreporting.ErrorReporter
import java.lang.reflect.Type

class RepositoryFactory(
    private val repository: KeyValueStore,
    private val moshi: Moshi,
    private val errorReporter: ErrorReporter
) {
    fun <T> adapter(type: Type): TypedRepository<T> =
        RepositoryAdapterImpl(repository, type, moshi, errorReporter)

    /**
     * Strings bypass Moshi: getRaw and get both return the stored text unchanged, and store writes
     * the item as it is.
     */
    fun stringAdapter(): TypedRepository<String> = object : TypedRepository<String> {
        override fun getRaw(key: String): String =
            repository.get(key)

        override fun store(key: String, item: String) {
            repository.store(key, item)
        }

        override fun get(key: String): String =
            repository.get(key)
    }
}
