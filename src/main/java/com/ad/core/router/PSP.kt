/*
 * Routes events within the process: receivers register under unique names, and sendEvent delivers
 * an event to the named receivers or, through the ALL target, to every registered receiver. Every
 * map access is synchronized on the map, so receiver callbacks run while that lock is held.
 */
package com.ad.core.router

object PSP {
    private val receivers: MutableMap<String, ReceiverInterface> = mutableMapOf()
    const val TARGET_NAME_ALL = "ALL"
    fun register(name: String, receiver: ReceiverInterface): Boolean {
        // ALL is reserved as the broadcast target, so it can never be registered or unregistered.
        if (name == TARGET_NAME_ALL) { return false }
        synchronized(receivers) {
            // The first registration wins: a second register under the same name returns false and
            // keeps the original receiver.
            if (receivers[name] == null) {
                receivers[name] = receiver
                return true
            }
        }
        return false
    }

    fun sendEvent(
        targetName: List<String>, senderName: String,
        event: String, payload: Map<String, Any>
    ) {
        synchronized(receivers) {
            for (tN in targetName) {
                // Targets are not deduplicated: a list like ["ALL", "a"] delivers to receiver a
                // twice.
                if (tN == TARGET_NAME_ALL) {
                    for (receiver in receivers.entries) {
                        receiver.value
                            .onEventReceived(senderName, event, payload)
                    }
                } else {
                    // Names with no registered receiver are skipped without error.
                    receivers[tN]?.onEventReceived(senderName, event, payload)
                }
            }
        }
    }

    fun unregister(name: String): Boolean {
        if (name == TARGET_NAME_ALL) { return false }
        synchronized(receivers) {
            if (receivers.remove(name) != null) {
                return true
            }
        }
        return false
    }

    interface ReceiverInterface {
        fun onEventReceived(senderName: String, event: String, payload: Map<String, Any>)
    }
}
