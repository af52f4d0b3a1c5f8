package app.interactive

/** The integrator's custom analytics data as the parameters of an analytics event. */
internal object c_2 {
    /**
     * toMutableMap returns a new map, so changes to it do not reach params.
     */
    fun Q(params: Map<String, Any?>): MutableMap<String, Any?> = params.toMutableMap()
}

/** At most [length] characters of the text. */
internal fun String.u1(length: Int): String = take(length)
