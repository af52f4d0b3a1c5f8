package tuples

import arrow.core.Either
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.EventSyncQueryState
import welredor.engine.ScriptSource

/**
 * The inputs that the script combiners gather before an engine update, in the order they arrive.
 */
internal data class LookalikeInputs(
  val scriptSource: ScriptSource,
  val schedulers: Boolean,
  val segments: Map<String, List<String>>,
  val lookalikeData: LookalikeData,
  val flag: Boolean
)

/**
 * Kotlin's Pair and Triple stop at three values; this holds four.
 */
internal data class ScriptStateTuple<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)

/**
 * As a data class, two combinations are equal only when every field is equal.
 */
internal data class ScriptCombination(
  val fromCache: String,
  val scriptSource: ScriptSource,
  val scriptState: Either<*, *>,
  val overriddenScriptState: List<*>,
  val scriptJsonProperties: List<*>,
  val segments: Map<String, List<String>>,
  val lookalikeData: LookalikeData,
  val persistedStateTuple: Pair<*, *>,
  val flag: Boolean,
  val maxItems: Int
)

/**
 * Holds the script's id, source, properties, per-query states, lookalike data and flag together.
 */
internal data class ScriptIdInputs(
  val scriptId: String,
  val scriptSource: ScriptSource,
  val jsonProperties: List<*>?,
  val queryStates: Map<String, EventSyncQueryState>,
  val lookalikeData: LookalikeData,
  val flag: Boolean
)

/**
 * Like ScriptIdInputs, but carries segments and maxItems in place of query states.
 */
internal data class ScriptUpdateInputs(
  val scriptId: String,
  val scriptSource: ScriptSource,
  val jsonProperties: List<*>?,
  val segments: Map<String, List<String>>,
  val lookalikeData: LookalikeData,
  val flag: Boolean,
  val maxItems: Int
)
