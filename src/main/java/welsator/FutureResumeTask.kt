package welsator

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes the continuation with the result of the future, cancels it when the future was cancelled,
 * or resumes it with the failure cause otherwise.
 */
internal class FutureResumeTask<T>(
    @JvmField val continuation: CancellableContinuation<T>,
    @JvmField val future: ListenableFuture<T>
) : Runnable {
    /**
     * future.get() blocks until the future completes, so this should run only once the future is
     * done, or on a thread that is allowed to wait.
     */
    override fun run() {
        try {
            val result = future.get()
            continuation.resume(result)
        } catch (e: Throwable) {
            // get() wraps a failure in an exception whose cause is the real error, so the cause is
            // reported. Exceptions without a cause, such as cancellation, pass through as they
            // are.
            val cause = e.cause ?: e
            if (e is CancellationException)
                continuation.cancel(cause)
            else
                continuation.resumeWithException(cause)
        }
    }
}
