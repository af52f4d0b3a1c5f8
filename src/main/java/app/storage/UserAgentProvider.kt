/*
 * Supplies a user agent string from one argument-free method.
 */
package app.storage

interface UserAgentProvider {
    fun getUserAgent(): String
}
