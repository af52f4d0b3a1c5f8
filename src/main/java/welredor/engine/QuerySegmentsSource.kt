package welredor.engine

/**
 * Each emission pairs a key string with the list of segment ids.
 */
internal interface QuerySegmentsSource {
    fun querySegmentsObservable(): rk.z_2<Pair<String, List<Int>>>
}
