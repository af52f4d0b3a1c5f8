package com.obleno.common.log

import android.util.Log

/** The SDK's log, written to logcat. */
object DefaultLogger {
    /**
     * Plain pass-throughs to logcat with the caller's tag.
     */
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    /** [withStackTrace] false logs the throwable's message only. */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null, withStackTrace: Boolean = true) {
        // Without a throwable the full form runs, null being accepted; otherwise only "message:
        // cause", e.g. "Load failed: timeout".
        if (withStackTrace || throwable == null) Log.e(tag, message, throwable) else Log.e(tag, message + ": " + throwable.message)
    }
}
