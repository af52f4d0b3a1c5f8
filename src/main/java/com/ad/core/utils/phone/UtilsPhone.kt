package com.ad.core.utils.phone

import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Creative
import com.ad.core.utils.common.extension.toTimeInSeconds
import com.obleno.common.AdPlayer
import com.obleno.common.log.DefaultLogger
import kotlinx.coroutines.android.asCoroutineDispatcher

object UtilsPhone {

    /**
     * A player in FAILED status maps to a Failed state event, and any other status or a null
     * player maps to a generic Error.
     */
    fun getErrorEventTypeFromPlayer(adPlayer: AdPlayer?): AdEvent.Type = if (adPlayer?.status() == AdPlayer.Status.FAILED) {
        AdEvent.Type.State.Failed
    } else {
        AdEvent.Type.Other.Error
    }

    /**
     * An absolute skip offset is tried first, and only when that yields null is it resolved
     * against the ad duration.
     */
    fun getSkipOffsetFromStr(creative: Creative?, duration: Double?): Double? {
        val skipoffsetStr = creative?.linear?.skipoffset
        val skipoffset = skipoffsetStr.toTimeInSeconds()
        if (skipoffset != null) {
            return skipoffset
        }
        return skipoffsetStr.toTimeInSeconds(duration)
    }

    fun isDebuggable(): Boolean {
        val applicationInfo = AdSDK.applicationContext?.applicationInfo
        // A null application context counts as not debuggable.
        return applicationInfo != null && applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * Off the main thread, debuggable builds throw before running the block, while other builds
     * log the error and still run it on the main looper.
     */
    fun <T> runIfOnMainThread(action: suspend CoroutineScope.() -> T): T {
        return if (Looper.getMainLooper() == Looper.myLooper()) { // are we running on the main thread
            // On the main thread the action runs inline through runBlocking, so any suspension
            // inside it holds the main thread.
            runBlocking { action() }
        } else {
            val error = RuntimeException("This method should be called on the main thread")
            if (isDebuggable()) {
                throw error
            } else {
                DefaultLogger.e("Utils", "This method should be called on the main thread", error, false)
            }

            // This actions the calling thread until the main looper runs the action, so waiting on
            // this thread from the main thread would deadlock.
            runBlocking {
                withContext(
                    Handler(Looper.getMainLooper())
                        .asCoroutineDispatcher("MainThreadHandlerDispatcher")
                ) {
                    action()
                }
            }
        }
    }

    // runs the block on the main thread, blocking the caller until it completes
    @Throws(InterruptedException::class)
    fun <T> runOnMainThread(block: suspend CoroutineScope.() -> T): T {
        return if (Looper.getMainLooper() == Looper.myLooper()) { // are we running on the main thread
            runBlocking { block() }
        } else {
            runBlocking {
                withContext(
                    Handler(Looper.getMainLooper())
                        .asCoroutineDispatcher("MainThreadHandlerDispatcher")
                ) {
                    block()
                }
            }
        }
    }
}
