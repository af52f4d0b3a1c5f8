package app.thirdparty

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Interface to provide third party data to the SDK
 */
internal interface ThirdPartyDataSource {

    /**
     * Exposes an observable of third party data
     */
    fun thirdPartyDataObservable(): Observable<Map<String, List<String>>>

    /**
     * Starts processes which cause third party data to be exposed
     */
    fun process(): Completable
}
