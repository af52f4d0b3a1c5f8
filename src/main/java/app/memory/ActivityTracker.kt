/*
 * Receives a signal each time an activity should be tracked.
 */
package app.memory

internal interface ActivityTracker {

    fun trackActivity()
}
