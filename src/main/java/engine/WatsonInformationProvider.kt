/*
 * Contract for asynchronously fetching Watson information for a URL.
 */
package engine

import com.welredor.android.event.api.model.WatsonInformation
import io.reactivex.Single

internal interface WatsonInformationProvider {
    fun watsonInformation(url: String): Single<WatsonInformation>
}
