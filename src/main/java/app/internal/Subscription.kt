package app.internal

import java.io.Closeable

/**
 * An interface representing the subscription to the result of an async call.
 *
 * @see ActionService
 */
internal interface Subscription : Closeable
