package com.welredor.android.internal

/**
 * A callback that receives the result of an action or query.
 */
fun interface Method<T> {
  /**
   * It has a single abstract method, so Kotlin and Java lambdas convert to it.
   */
  fun invoke(result: T)
}
