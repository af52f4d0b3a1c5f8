package com.welredor.android.common

import app.storage.KeyValueStore
import app.storage.TypedRepository
import com.squareup.moshi.Moshi
import errorreporting.ErrorReporter
import java.lang.reflect.Type

/**
 * Stores values of [type] as JSON in [repository]. A missing value reads as null; one that no
 * longer parses is reported and read as null.
 */
class RepositoryAdapterImpl<T>(
  private val repository: KeyValueStore,
  type: Type,
  moshi: Moshi,
  private val errorReporter: ErrorReporter
) : TypedRepository<T> {
  private val adapter = moshi.adapter<T>(type)

  override fun getRaw(key: String): String = repository.get(key)

  override fun store(key: String, item: T) {
    repository.store(key, adapter.toJson(item))
  }

  /**
   * Null is returned through an unchecked cast to T, so callers need a nullable T to read missing
   * or unreadable keys.
   */
  @Suppress("UNCHECKED_CAST")
  override fun get(key: String): T {
    val raw = repository.get(key)
    if (raw.isEmpty()) return null as T
    return try {
      adapter.fromJson(raw) as T
    } catch (e: Exception) {
      // Any exception, not only bad JSON, is reported with the key and read as null, so one bad
      // entry never fails the caller.
      errorReporter.report("Could not read stored $key", e)
      null as T
    }
  }
}
