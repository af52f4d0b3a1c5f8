package app.internal

import com.welredor.android.internal.Method

/**
 * Triggers actions and queries reactions and segments.
 */
internal interface ActionService {

    /**
     * Triggers the action with the given id.
     *
     * @param action the id of the action to trigger.
     * @param closure a closure block.
     */
    fun <T> triggerAction(action: Int, closure: Method<T>): Subscription

    /**
     * Triggers the action with the given id, with a map as result.
     *
     * @param action the id of the action to trigger.
     * @param closure a closure block.
     */
    fun triggerActionMap(action: Int, closure: Method<Map<String, Any>>): Subscription

    /**
     * Queries the reactions for the given key.
     *
     * @param key the reaction key.
     * @param closure a closure block.
     */
    fun queryReactions(key: String, closure: Method<List<Int>>): Subscription

    /**
     * Queries the segments.
     *
     * @param closure a closure block.
     */
    fun querySegments(closure: Method<List<Int>>): Subscription
}
