package com.welredor.android

import app.internal.ActionService
import app.internal.Subscription
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segments
import com.welredor.android.internal.Method
import io.reactivex.Observable

/**
 * Answers the app's action and segment queries from the scripts' query states of the current
 * user: an action's result is the result of the query with that id.
 */
internal class TriggersProviderImpl(
  private val queryStates: Observable<Map<String, QueryState>>,
  private val reactions: Observable<Map<String, List<Int>>>
) : ActionService {

  /**
   * Fires on each query state update that holds the action's id, even when the result is
   * unchanged; updates without the id are skipped.
   */
  override fun <T> triggerAction(action: Int, closure: Method<T>): Subscription =
    subscribe(queryStates.map(TRIGGER_RESULTS).filter { it.containsKey(action.toString()) }
      .map { Holder(it[action.toString()]) }) {
      @Suppress("UNCHECKED_CAST")
      closure.invoke(it.value as T)
    }

  /**
   * Results that are not maps are dropped; the closure only ever gets maps.
   */
  override fun triggerActionMap(action: Int, closure: Method<Map<String, Any>>): Subscription =
    triggerAction<Any?>(action) { result ->
      @Suppress("UNCHECKED_CAST")
      (result as? Map<String, Any>)?.let(closure::invoke)
    }

  /**
   * A missing key gives an empty list, and an unchanged list is not passed on again.
   */
  override fun queryReactions(key: String, closure: Method<List<Int>>): Subscription =
    subscribe(reactions.map { it[key].orEmpty() }.distinctUntilChanged()) { closure.invoke(it) }

  override fun querySegments(closure: Method<List<Int>>): Subscription =
    subscribe(queryStates.map { it.segments() }.distinctUntilChanged()) { closure.invoke(it) }

  private class Holder(val value: Any?)

  private fun <T : Any> subscribe(source: Observable<T>, onNext: (T) -> Unit): Subscription {
    /**
     * The empty error handler ends the subscription on an error instead of passing it to RxJava's
     * global handler.
     */
    val disposable = source.subscribe(onNext) {}
    return object : Subscription {
      /**
       * Disposing stops further calls to the closure.
       */
      override fun close() = disposable.dispose()
    }
  }

  companion object {
    private val TRIGGER_RESULTS = io.reactivex.functions.Function<Map<String, QueryState>, Map<String, Any?>> {
      mapQueryStates(it)
    }

    /**
     * The result of each query by query id.
     */
    @JvmStatic
    fun mapQueryStates(queryStates: Map<String, QueryState>): Map<String, Any?> =
      queryStates.mapValues { (_, state) -> state.result }
  }
}
