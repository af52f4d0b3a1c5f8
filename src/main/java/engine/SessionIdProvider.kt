/*
 * Contract exposing an observable of user id and session id pairs.
 */
package engine

import io.reactivex.Observable

internal interface SessionIdProvider {
    fun sessionIdObservable(): Observable<UserIdAndSessionId>
}
