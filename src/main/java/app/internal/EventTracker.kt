package app.internal

import com.welredor.android.EventProperties

/**
 * A generic tracker interface.
 */
interface EventTracker {

    /**
     * Track an event.
     *
     * @param eventName the name of the event to track.
     */
    fun track(eventName: String)

    /**
     * Track an event with properties.
     *
     * @param eventName the name of the event to track.
     * @param properties the properties to attach to the event.
     */
    fun track(eventName: String, properties: EventProperties?)
}
