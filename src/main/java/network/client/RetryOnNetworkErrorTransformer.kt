/*
 * Wraps a Single so that successes pass through an ActionConsumer and errors go to a
 * RetryFunction, with both sharing one mutable attempt counter.
 */
package network.client

import app.memory.ActionConsumer

import com.welredor.android.engine.RetryFunction
import com.welredor.android.network.NetworkErrorHandlerImpl

import kotlin.jvm.internal.Ref

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

internal class RetryOnNetworkErrorTransformer(private val networkErrorHandler: NetworkErrorHandlerImpl) : SingleTransformer<Any, Any> {
    override fun apply(upstream: Single<Any>): SingleSource<Any> {
        // shared between the success callback and the retry function
        val attemptCount = Ref.IntRef()
        // A new counter is created on each apply call, so every transformed Single counts its
        // attempts separately.
        return upstream
            .doOnSuccess(ActionConsumer(attemptCount, 6))
            .retryWhen(RetryFunction(attemptCount, networkErrorHandler, 4))
    }
}
