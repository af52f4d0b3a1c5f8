/*
 * Contract that asynchronously merges event properties with client info into a string-keyed map.
 */
package engine

import com.welredor.android.EventProperties
import com.welredor.android.event.api.model.ClientInfo
import io.reactivex.Single

internal interface PropertiesEnricher {
    fun enrich(properties: EventProperties, clientInfo: ClientInfo): Single<Map<String, Any>>
}
