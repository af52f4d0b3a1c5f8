/*
 * Supplies a stream of String keys paired with lists of Int; both EventEngine and StateSyncEngine
 * inherit it.
 */
package welredor.engine

internal interface QuerySegmentsSource {
    fun querySegmentsObservable(): io.reactivex.Observable<Pair<String, List<Int>>>
}
