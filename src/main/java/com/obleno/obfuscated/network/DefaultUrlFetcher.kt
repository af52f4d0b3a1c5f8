package com.obleno.obfuscated.network

import com.ad.core.macro.MacroContext
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.Utils
import fetcher.UrlFetcher
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Default implementation of [UrlFetcher] used to perform base url fetch and url event firing.
 */
class DefaultUrlFetcher : UrlFetcher {

    /** Pending tasks list used for cancellation (thread-safe with [lock]) */
    private val pendingTasks: MutableList<URLDataTask> = mutableListOf()
    /**
     * Guards pendingTasks, which callbacks from completed tasks change while cancelAll may be
     * iterating it.
     */
    private val lock = ReentrantLock()

    private fun removeTask(task: URLDataTask) {
        lock.withLock { pendingTasks.remove(task) }
    }

    /**
     * Fetch data from a remote url
     */
    override fun fetch(
        urlString: String,
        timeout: Double?,
        completionHandler: (ResultIO<Pair<String, Map<String, List<String>>>, Error>) -> Unit
    ) {
        // The timeout arrives in seconds; 2.5 becomes 2500 ms, and the fraction below a
        // millisecond is dropped.
        val timeoutMs = timeout?.let { (it * 1000).toInt() }
        val task = URLDataTask(urlString, Utils.HttpMethodEnum.GET, null, null, timeoutMs)
        // Added before execute, so a fast completion cannot try to remove the task before it is
        // listed.
        lock.withLock { pendingTasks.add(task) }
        task.execute { completedTask, result ->
            removeTask(completedTask)
            // the body with its headers, a header without values giving an empty list
            completionHandler(
                when (result) {
                    is ResultIO.Success -> ResultIO.Success(result.success!!.let { (body, headers) ->
                        Pair(body, headers.orEmpty().mapValues { it.value.orEmpty() })
                    })
                    is ResultIO.Failure -> ResultIO.Failure(result.failure!!)
                }
            )
        }
    }

    /**
     * Cancel all pending network requests.
     */
    override fun cancelAll() {
        // Cancel and clear happen under one lock, so no task added during the loop is dropped
        // without being cancelled.
        lock.withLock {
            pendingTasks.forEach { it.cancel() }
            pendingTasks.clear()
        }
    }

    /**
     * Fire an event URL with macro expansion.
     */
    override fun eventFetch(urlString: String, context: MacroContext?, completionHandler: ((Boolean, String) -> Unit)?) {
        // Pending-task tracking does not cover event fires, so cancelAll does not stop them.
        UrlEventDispatcher.fireWithMacroExpansion(urlString, context) { success, s ->
            completionHandler?.invoke(success, s)
        }
    }

}
