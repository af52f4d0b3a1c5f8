package app.runtime

/**
 * Stateless singleton marker object.
 */
object NoValue
