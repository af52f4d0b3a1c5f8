package com.welredor.android.rhinoengine

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import welredor.engine.EngineTracker
import welredor.engine.QueryEngine
import java.lang.reflect.Type

/**
 * A [QueryEngine] on Rhino: one JavaScript scope holds the loaded scripts. Each command calls the
 * script's global function of the same name in snake case (create, init, process_events,
 * update_environment, query_ids, ...) with its arguments as JSON. Scripts report state changes
 * through the global onStateChange(json) and errors through onErrors(json).
 */
internal open class RhinoEngineImplementation(
  protected val engineTracker: EngineTracker?,
  private val moshi: Moshi,
  private val optimizationLevel: Int = -1
) : QueryEngine {

  private var scope: ScriptableObject? = null
  private var onStateChange: (String) -> Unit = {}
  private var onErrors: (String) -> Unit = {}

  private val stateMapType: Type =
    Types.newParameterizedType(Map::class.java, String::class.java, StateSyncQueryState::class.java)
  private val eventListType: Type = Types.newParameterizedType(List::class.java, Event::class.java)

  init {
    withContext { cx ->
      val top = cx.initStandardObjects()
      // The callbacks read the fields when they are called, so handlers set later by setCallbacks
      // take effect without rebinding.
      ScriptableObject.putProperty(top, "onStateChange", Callback { onStateChange(it) })
      ScriptableObject.putProperty(top, "onErrors", Callback { onErrors(it) })
      scope = top
    }
  }

  private inner class Callback(private val target: (String) -> Unit) : BaseFunction() {
    override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<out Any?>): Any {
      // Only the first argument is passed on, converted to text by JavaScript's rules. Any further
      // arguments are ignored.
      target(Context.toString(args.firstOrNull()))
      return Undefined.instance
    }
  }

  private fun <T> withContext(block: (Context) -> T): T {
    // Context.enter binds a context to the current thread. The exit in finally releases it even
    // when a script throws.
    val cx = Context.enter()
    try {
      // -1 makes Rhino interpret scripts; levels 0 to 9 compile them to JVM classes.
      cx.optimizationLevel = optimizationLevel
      cx.languageVersion = Context.VERSION_ES6
      return block(cx)
    } finally {
      Context.exit()
    }
  }

  /**
   * Evaluations and close share one lock, so the scope cannot be cleared during an evaluation.
   */
  @Synchronized
  override fun evaluate(syntheticEvent: String): Any = withContext { cx ->
    val top = scope ?: error("Engine closed")
    // Both undefined and null become Unit, so evaluate never returns null. call maps Unit back to
    // null.
    toKotlin(cx.evaluateString(top, syntheticEvent, "welredor", 1, null)) ?: Unit
  }

  /**
   * Arguments are pasted into the source as text, so each must already be valid JSON. Plain
   * strings must go through json(String) first.
   */
  private fun call(function: String, vararg jsonArgs: String): Any? =
    evaluate("$function(${jsonArgs.joinToString(",")})").takeUnless { it == Unit }

  private fun json(value: Any?, type: Type): String = moshi.adapter<Any?>(type).toJson(value)

  /**
   * This quotes and escapes the string, so a"b becomes "a\"b" and can be pasted into script
   * source.
   */
  private fun json(value: String): String = moshi.adapter(String::class.java).toJson(value)

  override fun setCallbacks(segmentAdsIds: (String) -> Unit, segmentEventResults: (String) -> Unit) {
    // The first handler receives onStateChange payloads; the second receives onErrors payloads.
    onStateChange = segmentAdsIds
    onErrors = segmentEventResults
  }

  override fun create(query: String) {
    // The query runs as plain script rather than through call. This is how the script's global
    // functions come to exist.
    evaluate(query)
  }

  override fun updateInternalState(states: Map<String, StateSyncQueryState>) {
    call("update_internal_state", json(states, stateMapType))
  }

  override fun updateExternalState(newStates: String): String? =
    call("update_external_state", json(newStates))?.toString()

  override fun init(environment: Environment) {
    call("init", json(environment, Environment::class.java))
  }

  override fun updateEnvironment(environment: Environment) {
    call("update_environment", json(environment, Environment::class.java))
  }

  override fun setEventsCache(events: List<Event>) {
    call("set_events_cache", json(events, eventListType))
  }

  override fun processEvents(events: List<Event>) {
    call("process_events", json(events, eventListType))
  }

  override fun migrateViaCache(environment: Environment) {
    call("migrate_via_cache", json(environment, Environment::class.java))
  }

  override fun migrateDirect(queryStates: Map<String, StateSyncQueryState>) {
    call("migrate_direct", json(queryStates, stateMapType))
  }

  override fun mergeMigratedStates(): Pair<String, String>? =
    (call("merge_migrated_states") as? List<*>)?.takeIf { it.size == 2 }
      ?.let { it[0].toString() to it[1].toString() }

  override fun calculateDelta(
    previousState: Map<String, StateSyncQueryState>,
    currentState: Map<String, StateSyncQueryState>
  ): String? = call("calculate_delta", json(previousState, stateMapType), json(currentState, stateMapType))?.toString()

  override fun getQueryIds(): Set<String> =
    (call("query_ids") as? List<*>).orEmpty().map { it.toString() }.toSet()

  @Synchronized
  override fun close() {
    // After close, evaluate fails with "Engine closed", and nothing reopens the scope.
    scope = null
  }

  companion object {
    /**
     * JavaScript values as Kotlin ones: arrays become lists, objects maps with string keys,
     * undefined null, strings String.
     */
    fun toKotlin(value: Any?): Any? = when (value) {
      // Numbers and booleans fall to the else branch and pass through as Rhino produced them.
      null, is Undefined -> null
      is NativeArray -> value.toArray().map(::toKotlin)
      is NativeObject -> value.ids.associate { it.toString() to toKotlin(value.get(it.toString(), value)) }
      is CharSequence -> value.toString()
      else -> value
    }
  }
}
