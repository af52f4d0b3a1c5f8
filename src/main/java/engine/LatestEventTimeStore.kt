/*
 * Stores and reads a latest event Date per tracker key; the getter may return null.
 */
package engine

import java.util.Date

public interface LatestEventTimeStore {
    public fun getLatestEventTime(trackerKey: String): Date?

    public fun setLatestEventTime(trackerKey: String, date: Date)
}
