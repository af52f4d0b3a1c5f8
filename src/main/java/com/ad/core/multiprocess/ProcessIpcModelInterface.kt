/*
 * Contract for tracking whether the process is in the foreground, exposed both as a state flow and
 * through listener callbacks.
 */
package com.ad.core.multiprocess

import kotlinx.coroutines.flow.StateFlow

interface ProcessIpcModelInterface {
    interface Listener {
        fun onUpdateProcessState(newForegroundState: Boolean)
    }

    val state: StateFlow<Boolean>
    val isInForeground: Boolean

    fun addListener(listener: Listener)
    fun cleanup()
    fun initialize()
    fun removeListener(listener: Listener)
}
