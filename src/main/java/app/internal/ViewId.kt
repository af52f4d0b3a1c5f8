package app.internal

/**
 * The id of a tracked view, such as a video session.
 */
@JvmInline
value class ViewId(val s: String)
