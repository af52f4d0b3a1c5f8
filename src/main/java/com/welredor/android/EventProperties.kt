package com.welredor.android

/**
 * The properties of an event: names to values (strings, numbers, booleans, lists and nested
 * EventProperties). ISP_INFO and GEO_INFO are markers that the engine replaces with the user's
 * ISP and geo information before the event is stored.
 */
class EventProperties private constructor(private val map: Map<String, Any?>) {

  /**
   * Nested EventProperties, also inside lists, come back as plain maps: {"a" to props("b" to 1)}
   * gives {"a" to {"b" to 1}}.
   */
  fun toMap(): Map<String, Any?> = map.mapValues { (_, v) -> unwrap(v) }

  internal fun toBuilder(): Builder = Builder(map.toMutableMap())

  override fun equals(other: Any?): Boolean = other is EventProperties && other.map == map

  override fun hashCode(): Int = map.hashCode()

  override fun toString(): String = "EventProperties($map)"

  class Builder internal constructor(private val map: MutableMap<String, Any?>) {
    constructor() : this(LinkedHashMap())

    fun with(key: String, value: String?): Builder = put(key, value)
    fun with(key: String, value: Int): Builder = put(key, value)
    fun with(key: String, value: Long): Builder = put(key, value)
    fun with(key: String, value: Float): Builder = put(key, value)
    fun with(key: String, value: Double): Builder = put(key, value)
    fun with(key: String, value: Boolean): Builder = put(key, value)
    fun with(key: String, value: EventProperties?): Builder = put(key, value)
    fun with(key: String, value: List<*>): Builder = put(key, value)

    private fun put(key: String, value: Any?): Builder = apply { map[key] = value }

    /**
     * The map is copied, so later with calls on this builder never change an EventProperties
     * already built.
     */
    fun build(): EventProperties = EventProperties(LinkedHashMap(map))
  }

  companion object {
    @JvmStatic
    val ISP_INFO: String = "\$ip_isp_info"

    @JvmStatic
    val GEO_INFO: String = "\$ip_geo_info"

    @JvmStatic
    fun from(vararg pairs: Pair<String, Any?>): EventProperties = EventProperties(linkedMapOf(*pairs))

    private fun unwrap(v: Any?): Any? = when (v) {
      is EventProperties -> v.toMap()
      is List<*> -> v.map(::unwrap)
      else -> v
    }
  }
}
