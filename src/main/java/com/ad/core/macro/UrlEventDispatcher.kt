/*
 * Sends GET requests to tracking URLs, optionally after expanding macros from a context taken from
 * an ad manager and merged with extra values. Requests that fail with an unknown host, a timeout
 * or an interruption are wrapped in a RetryTask and posted on the main looper with exponential
 * backoff. requestFailMap holds each pending retry under the lock so that cleanup can cancel them.
 * The callback receives a success flag and the URL once the request succeeds, fails for another
 * reason or runs out of retries; reinit calls cleanup and then replaces the map, lock and handler.
 */
package com.ad.core.macro

import android.os.Handler
import android.os.Looper
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.macro.internal.replaceMacros
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.obfuscated.admanager.AdManagerImpl
import com.obleno.obfuscated.streaming.AdBreakManager
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.pow

internal object UrlEventDispatcher {
    internal var requestFailMap: MutableMap<URLDataTask, RetryTask> = mutableMapOf()
    private var lock = ReentrantLock()
    private var mainHandler = Handler(Looper.getMainLooper())

    fun fireWithMacroExpansion(
        urlString: String,
        adBaseManager: AdBaseManager?,
        additionalMacroContext: MacroContext?,
        callback: ((Boolean, String) -> Unit)? = null
    ) {
        // Only AdManagerImpl and AdBreakManager supply a base context; for any other manager, or
        // null, there is none and additionalMacroContext is ignored as well.
        val constantMacroContext = when (adBaseManager) {
            is AdManagerImpl -> adBaseManager.getCurrentMacroContext()
            is AdBreakManager -> adBaseManager.getCurrentMacroContext()
            else -> null
        }
        if (additionalMacroContext != null && constantMacroContext != null) {
            // The extra values are merged into the context object the manager returned, not into a
            // copy made here.
            constantMacroContext.updateContext(additionalMacroContext)
        }
        fireWithMacroExpansion(urlString, constantMacroContext, callback)
    }

    fun fireWithMacroExpansion(
        urlString: String,
        macroContext: MacroContext?,
        callback: ((Boolean, String) -> Unit)? = null
    ) {
        // Expansion happens once, so later retries resend the already expanded URL.
        fireWithoutMacroExpansion(urlString.replaceMacros(macroContext), callback)
    }

    fun fireWithoutMacroExpansion(urlString: String, callback: ((Boolean, String) -> Unit)? = null) {
        URLDataTask(urlString, Utils.HttpMethodEnum.GET, null, null, null).execute { task, result ->
            // schedule a retry in case of no internet, interrupted connection or timeout
            if (result is ResultIO.Failure &&
                ((result.failure as? SDKError)?.let {
                    when (it.sdkErrorCode) {
                        SDKError.SDKErrorCode.UNKNOWN_HOST,
                        SDKError.SDKErrorCode.REQUEST_TIMEOUT,
                        SDKError.SDKErrorCode.REQUEST_INTERRUPTED -> true
                        else -> false
                    }
                } == true)) {
                // The first retry starts with fails = 1, so it waits 2000 ms.
                val retryTask = RetryTask(task, 1, callback)
                lock.lock()
                // The entry is keyed by the task so that RetryTask.run can remove it when retrying
                // ends.
                requestFailMap[task] = retryTask
                lock.unlock()
                // The callback is not invoked yet; the RetryTask calls it once retrying ends.
                mainHandler.postDelayed(retryTask, exponentialBackoffTimeDelay(retryTask.fails))
            } else {
                // success or failure not relating to a lack of internet
                callback?.invoke(result is ResultIO.Success, urlString)
            }
        }
    }

    fun cleanup() {
        // Cancelling the tasks and removing their queued runnables stops any retries that are
        // still pending.
        requestFailMap.keys.forEach { it.cancel() }
        requestFailMap.values.forEach { mainHandler.removeCallbacksAndMessages(it) }
        lock.lock()
        requestFailMap.clear()
        lock.unlock()
    }

    internal fun reinit() {
        cleanup()
        // After cleanup, a fresh map, lock and handler let later calls start from an empty state.
        requestFailMap = mutableMapOf()
        lock = ReentrantLock()
        mainHandler = Handler(Looper.getMainLooper())
    }

    internal fun exponentialBackoffTimeDelay(failCount: Int): Long {
        // The delay is 2^failCount seconds, in milliseconds: 1 gives 2000, 3 gives 8000 and 10
        // gives 1,024,000.
        return (1000 * 2.0.pow(failCount)).toLong()
    }

    /**
     * fails counts the attempts that failed so far and sets the next delay.
     */
    class RetryTask(
        val urlDataTask: URLDataTask,
        var fails: Int,
        val callback: ((Boolean, String) -> Unit)?
    ) : Runnable {
        override fun run() {
            // The same URLDataTask instance runs again with its URL unchanged.
            urlDataTask.execute { task, result ->
                // retry with exponential backoff, at most 10 times, in case of no internet, interrupted connection or timeout
                if (result is ResultIO.Failure &&
                    ((result.failure as? SDKError)?.let {
                        when (it.sdkErrorCode) {
                            SDKError.SDKErrorCode.UNKNOWN_HOST,
                            SDKError.SDKErrorCode.REQUEST_TIMEOUT,
                            SDKError.SDKErrorCode.REQUEST_INTERRUPTED -> true
                            else -> false
                        }
                    } == true) && fails < 10
                ) {
                    // fails rises from 1 to 10, so there are at most ten retries, with delays of 2
                    // s, 4 s and so on up to 1024 s.
                    fails++
                    mainHandler.postDelayed(this, exponentialBackoffTimeDelay(fails))
                } else {
                    // success, other failure, or retries exhausted
                    lock.lock()
                    // Once removed, the task is no longer cancelled by cleanup.
                    requestFailMap.remove(task)
                    lock.unlock()
                    // The reported URL is the task's own URL, which is the expanded one.
                    callback?.invoke(result is ResultIO.Success, urlDataTask.urlString)
                }
            }
        }
    }
}
