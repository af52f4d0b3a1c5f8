/*
 * Value pair of user id and session id, equal only when both fields match.
 */
package engine

internal data class UserIdAndSessionId(
    val userId: String,
    val sessionId: String
)
