/*
 * Fetches third party data for a map of aliases and pairs each result with a flag saying where it
 * came from. thirdPartyData builds a stream on the io scheduler that fetches once when subscribed,
 * then fetches again after a 100 ms timer, so one subscriber gets up to two results.
 * fetchThirdPartyData returns an empty map flagged CACHE without calling the API when there are no
 * aliases. Otherwise it calls the API lazily, stores the aliases together with the response in the
 * repository, and flags the result API.
 */
package app.thirdparty

import com.welredor.android.thirdparty.ThirdPartyDataProvider
import com.welredor.android.thirdparty.ThirdPartyDataProvider.Source
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.Pair
import network.NetworkErrorHandler
import engine.SessionIdProvider
import app.storage.Preference

internal class ApiThirdPartyDataProvider(
    private val api: ThirdPartyDataApi,
    private val sessionIdProvider: SessionIdProvider,
    private val repository: Preference<Pair<Map<String, String?>, Map<String, List<String>>?>>,
    private val networkErrorHandler: NetworkErrorHandler
) : ThirdPartyDataProvider {

    override fun thirdPartyData(
        aliases: Map<String, String?>
    ): Observable<Pair<Map<String, List<String>>, Source>> {

        // Fetch once on subscription, then again after a short delay
        val obs = Single.defer { fetchThirdPartyData(aliases) }.toObservable()
            .concatWith(
                Single.timer(DELAY_SESSION_ROTATION_SUBSCRIPTION_IN_MS, TimeUnit.MILLISECONDS)
                    .flatMapObservable {
                        // concatWith subscribes to the timer only after the first fetch succeeds,
                        // so an error in the first fetch ends the stream before this second call.
                        fetchThirdPartyData(aliases).toObservable()
                    }
            )

        return obs.subscribeOn(Schedulers.io())
    }

    fun fetchThirdPartyData(
        aliases: Map<String, String?>
    ): Single<Pair<Map<String, List<String>>, Source>> =
        // If no aliases are passed then the endpoint is not called and an empty map is returned
        if (aliases.isEmpty()) {
            // Nothing is stored for an empty alias map, and the result is flagged CACHE rather
            // than API.
            Single.just(emptyMap<String, List<String>>().to(Source.CACHE))
        } else {
            // Use deferred so request is only later fired
            Single.defer { api.retrieveThirdPartyData(aliases, sessionIdProvider) }
                .doOnSuccess { repository.store(aliases to it) }
                .map { it to Source.API }
        }

    companion object {
        const val KEY_THIRD_PARTY_DATA = "thirdPartyData"
        const val DELAY_SESSION_ROTATION_SUBSCRIPTION_IN_MS = 100L
    }
}
