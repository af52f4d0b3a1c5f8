/*
 * Gives read access to the workspace, user, session, view and segment data, a logger, and a hook
 * that runs a block for an ApiFunction and returns its result.
 */
package app.internal

import com.welredor.android.metrics.ApiFunction
import logging.Logger

internal interface TrackerContext {

  fun workspaceId(): String

  fun currentUserId(): String?

  fun sessionId(): String?

  val currentReactions: Map<String, List<Int>>

  val currentSegments: List<Int>?

  fun logger(): Logger

  fun <T> trackApiCall(apiFunction: ApiFunction, block: () -> T): T

  fun viewId(): String?
}
