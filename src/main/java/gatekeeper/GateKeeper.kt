/*
 * Holds a named boolean value as an immutable data class.
 */
package gatekeeper

data class GateKeeper(val name: String, val value: Boolean)
