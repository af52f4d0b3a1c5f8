/*
 * Declares one Completable factory and two SingleTransformer factories that leave the element type
 * T unchanged.
 */
package network.client

import io.reactivex.Completable
import io.reactivex.SingleTransformer

interface ConnectionErrorHandler {
    fun logErrorCompletable(
        logErrors: Boolean = false,
        message: () -> String
    ): Completable

    fun <T> logError(
        logErrors: Boolean = false,
        message: () -> String
    ): SingleTransformer<T, T>

    fun <T> retryWhenConnected(): SingleTransformer<T, T>
}
