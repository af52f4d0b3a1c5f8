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
public class FutureResumeWorker<T>(
        @JvmField val continuation: CancellableContinuation<T>,
        @JvmField val future: ListenableFuture<T>
) : Runnable {
    override fun run() {
        try {
            // get() blocks until the future completes, so running this early ties up the calling
            // thread.
            val result = future.get()
            continuation.resume(result)
        } catch (e: Throwable) {
            val cause = e.cause ?: e
            // When the future was cancelled, the coroutine is cancelled instead of being failed
            // with an exception. Any other failure is delivered as the unwrapped cause.
            if (e is CancellationException)
                continuation.cancel(cause)
            else
                continuation.resumeWithException(cause)
        }
    }
}
