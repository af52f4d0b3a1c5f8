/*
 * Contract for reporting activity through a single argument-less call.
 */
package engine

internal interface ActivityTracker {
    fun trackActivity()
}
