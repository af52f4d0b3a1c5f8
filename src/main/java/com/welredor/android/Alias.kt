package com.welredor.android

/**
 * One identity of the user under a tag (for example "gpsadid" or "email_sha256"); a lower
 * priority number wins when several aliases name different users.
 */
data class Alias(val tag: String, val identity: String, val priority: Int? = null) {
  /**
   * Java callers can write Alias.create(tag, identity) and leave priority null.
   */
  companion object {
    @JvmStatic
    @JvmOverloads
    fun create(tag: String, identity: String, priority: Int? = null): Alias = Alias(tag, identity, priority)
  }
}
