package app.runtime

/**
 * The type with only one value: the Unit object.
 */
object Unit {
    /**
     * Returns the same text as the standard library's Unit.
     */
    override fun toString() = "kotlin.Unit"
}
