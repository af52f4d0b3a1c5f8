@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.runtime

import kotlin.Result

/**
 * Creates an instance of the [Result.Failure] marker class wrapping [exception].
 */
public fun createFailure(exception: Throwable): Any =
    Result.Failure(exception)

/**
 * Throws the wrapped exception if the result is a failure.
 */
public fun Any?.throwOnFailure() {
    // Non-failure values, including null, pass without any effect.
    if (this is Result.Failure) throw exception
}
