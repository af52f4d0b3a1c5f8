/*
 * Fetches Watson information for a URL through the Watson API, moving subscription onto the io
 * scheduler.
 */
package engine

import com.welredor.android.event.api.WatsonApi
import com.welredor.android.event.api.model.WatsonInformation
import io.reactivex.Single
import rx.schedulers.Schedulers

internal class WatsonInformationFetcher(
    private val api: WatsonApi
) : WatsonInformationProvider {

    /**
     * No observeOn is applied, so downstream work runs on whichever thread emits the result.
     */
    override fun watsonInformation(url: String): Single<WatsonInformation> = api
        .getWatsonInformation(url, true)
        .subscribeOn(Schedulers.io())
}
