package com.welredor.android.engine.model

/**
 * The state a script keeps for one query. A query whose result is true holds the user in the
 * segment named by the query id.
 */
sealed class QueryState {
  /**
   * Only a result equal to Boolean true is a segment. The text "true" or the number 1 is not.
   */
  abstract val result: Any?

  fun isSegment(): Boolean = result == true

  data class EventSyncQueryState(
    val state: Any? = null,
    override val result: Any? = null,
    val activations: Map<String, List<String>>? = null
  ) : QueryState()

  data class StateSyncQueryState(
    val state: Any? = null,
    override val result: Any? = null,
    val activations: Map<String, List<String>>? = null
  ) : QueryState()
}

typealias StateSyncQueryStates = Map<String, QueryState.StateSyncQueryState>

/**
 * The segments among [queryStates]: the numeric query ids whose state is a segment.
 */
fun segments(queryStates: Map<String, QueryState>): List<Int> =
  queryStates.filterValues { it.isSegment() }.keys.mapNotNull { it.toIntOrNull() }.sorted()

/**
 * Both functions compile to the same static segments(Map), so this one needs another JVM name.
 * Query ids that are not integers are left out.
 */
@JvmName("segmentsOf")
fun Map<String, QueryState>.segments(): List<Int> = segments(this)
