package app.thirdparty

import alias.AliasDao
import com.welredor.android.thirdparty.ThirdPartyDataProvider
import app.callbacks.ConfigurationProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import logging.Logger
import model.ThirdPartyDataRelations
import relay.DataRelay

/**
 * Handles the retrieving and exposing of 3rd party data to users and trackers.
 */
internal class ThirdPartyDataCoordinator(
    private val configProvider: ConfigurationProvider,
    private val provider: ThirdPartyDataProvider,
    private val thirdPartyDataTracker: ThirdPartyDataTracker,
    private val dao: AliasDao,
    private val logger: Logger
) : ThirdPartyDataSource {
    /**
     * Holds the most recently retrieved third party data for subscribers of
     * thirdPartyDataObservable.
     */
    private val thirdPartyDataRelay = DataRelay.create<Map<String, List<String>>>()

    override fun thirdPartyDataObservable(): Observable<Map<String, List<String>>> = thirdPartyDataRelay.hide()

    /**
     * Any alias change or configuration change re-runs the chain, and switchMap cancels the
     * in-flight fetch for the previous inputs.
     */
    override fun process(): Completable =
        Observables.combineLatest(
            dao.aliases().toObservable(),
            configProvider.configuration
        )
            .map { (aliases, config) ->
                aliases.map { it.tag to it.id } to config.thirdPartyDataRelations
            }
            .distinctUntilChanged()
            .map { (aliases, relations) -> aliases to ThirdPartyDataRelations(relations) }
            .switchMap { (aliases, thirdPartyRelations) ->
                provider.thirdPartyData(aliases.toMap())
                    // Emit relations and process the data relation
                    .map {
                        // Aliases and relations travel with each result; the data map is published
                        // below and tracked when the source flag in its second slot says API.
                        Triple(
                            aliases,
                            thirdPartyRelations,
                            it
                        )
                    }
            }
            .doOnNext { (_, _, importedData) ->
                // Expose the retrieved data
                thirdPartyDataRelay.accept(importedData.first)
                // Track usage of data retrieved from the API
                if (importedData.second == ThirdPartyDataProvider.Source.API) {
                    thirdPartyDataTracker.track(importedData.first)
                }
            }
            .ignoreElements()
}
