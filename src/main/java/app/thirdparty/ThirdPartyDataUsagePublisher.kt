/*
 * Sends stored third party data usage events to the API each time the network becomes available.
 * publish reduces connectivity updates to a Boolean, drops repeated values and keeps only true, so
 * it reacts once per switch to available. For each switch it reads the usages through
 * retrieveAndClearThirdPartyDataUsage, maps them to request bodies and posts them.
 * switchMapCompletable cancels a publish that is still running when a later switch to available
 * arrives.
 */
package app.thirdparty

import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody
import com.welredor.android.thirdparty.db.ThirdPartyDataDao
import com.welredor.android.thirdparty.db.model.ThirdPartyDataUsageEntity
import io.reactivex.Completable
import io.reactivex.Single
import logging.Logger
import network.NetworkErrorHandler

/**
 * Sends stored third party data usage events to the API whenever connectivity becomes available.
 */
internal class ThirdPartyDataUsagePublisher(
    private val api: ThirdPartyDataApi,
    @JvmField internal val dao: ThirdPartyDataDao,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {

    /**
     * Handles publishing third party data events, if available
     */
    internal fun publish(): Completable =
        // Re-evaluated whenever network connectivity changes
        networkConnectivityProvider.observable
            .map { it.available }
            .distinctUntilChanged()
            .filter { it }
            .switchMapCompletable {
                // Publish data usages if any retrieved from the storage
                Single.defer { dao.retrieveAndClearThirdPartyDataUsage() }
                    .flatMapCompletable { usages ->
                        if (usages.isNotEmpty()) {
                            // A failed post pauses the network error handler and is swallowed by
                            // onErrorComplete, so the outer stream keeps listening; this code does
                            // not send the read usages again.
                            api.publish(usages.map { it.toBody() })
                                .doOnComplete { logger.d("Completed publishing third party data usage events") }
                                .doOnError { networkErrorHandler.pause() }
                                .onErrorComplete()
                        } else Completable.complete()
                    }
            }

    /**
     * Builds the request body by copying the entity's userId, time and tpdSegments.
     */
    companion object {
        private fun ThirdPartyDataUsageEntity.toBody() =
            ThirdPartyDataUsageBody(userId, time, tpdSegments)
    }
}
