package app.runtime

/**
 * Marker interface parameterized by a result type.
 */
interface Holder<R>
