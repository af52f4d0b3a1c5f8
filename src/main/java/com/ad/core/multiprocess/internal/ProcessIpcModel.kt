/*
 * Tracks process foreground state by observing the process-wide lifecycle and pushing each
 * ON_START/ON_STOP change into a state flow and to weakly held listeners. initialize registers the
 * observer and cleanup removes it and drops every listener; both check the initialized flag, so
 * repeated calls do nothing. Listeners may be added before initialize, but after cleanup they must
 * be added again.
 */
package com.ad.core.multiprocess.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.ad.core.multiprocess.ProcessIpcModelInterface
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class ProcessIpcModel: ProcessIpcModelInterface {
    private var initialized = false
    private var inForeground: Boolean = false
    /**
     * The lifecycle dispatches these callbacks on the main thread. Each one updates the field,
     * then the flow, then the listeners, so a listener that reads isInForeground sees the new
     * value.
     */
    internal val appLifecycleObserver: LifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            inForeground = true
            mutableState.value = inForeground
            for (listenerWeak in listenerList) {
                listenerWeak.get()?.onUpdateProcessState(inForeground)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStop() {
            inForeground = false
            mutableState.value = inForeground
            for (listenerWeak in listenerList) {
                listenerWeak.get()?.onUpdateProcessState(inForeground)
            }
        }
    }
    /**
     * Weak references let listeners be garbage collected without removing themselves; cleared
     * entries are pruned on each add or remove.
     */
    internal var listenerList: CopyOnWriteArrayList<WeakReference<ProcessIpcModelInterface.Listener>> = CopyOnWriteArrayList()

    /**
     * Stays false until the first lifecycle event arrives after initialize.
     */
    private val mutableState = MutableStateFlow(inForeground)
    override val state: StateFlow<Boolean> = mutableState

    private fun removeStaleListeners() {
        for (listener in this.listenerList) {
            if (listener.get() == null) {
                // Removing while iterating is allowed because this list's iterator walks a
                // snapshot.
                this.listenerList.remove(listener)
            }
        }
    }

    override fun addListener(listener: ProcessIpcModelInterface.Listener) {
        removeStaleListeners()
        for (weakListener in listenerList) {
            // Matching uses equals, so adding the same listener twice still leaves one entry.
            if (weakListener.get() == listener) { return }
        }
        listenerList.add(WeakReference(listener))
    }

    override fun cleanup() {
        if (!initialized) { return }
        initialized = false
        ProcessLifecycleOwner.get().lifecycle.removeObserver(appLifecycleObserver)
        listenerList.clear()
    }

    override fun initialize() {
        if (initialized) { return }
        initialized = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
    }

    override val isInForeground: Boolean
        get() = inForeground

    override fun removeListener(listener: ProcessIpcModelInterface.Listener) {
        removeStaleListeners()
        for (weakListener in listenerList) {
            if (weakListener.get() == listener) {
                listenerList.remove(weakListener)
            }
        }
    }
}
