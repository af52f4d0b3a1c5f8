package filters

import io.reactivex.functions.Predicate

/**
 * Predicates over booleans for Rx filters.
 */
object BooleanFilters {
  /** Lets only true values through. */
  val isTrue: Predicate<Boolean> = Predicate { it }
}
