package mappers

import com.welredor.android.engine.model.QueryState
import io.reactivex.functions.Function

/**
 * Either engine's query states as the shared QueryState type.
 */
internal object QueryStateMappers {
  /**
   * These are identity functions. Each state type is a QueryState, so only the declared type
   * widens and the same pair comes back.
   */
  @JvmField
  val toEventSyncQueryStates =
    Function<Pair<String, Map<String, QueryState.EventSyncQueryState>>, Pair<String, Map<String, QueryState>>> { it }

  @JvmField
  val toStateSyncQueryStates =
    Function<Pair<String, Map<String, QueryState.StateSyncQueryState>>, Pair<String, Map<String, QueryState>>> { it }
}
