/*
 * Contract for asynchronously supplying geo and ISP information as a Single.
 */
package engine

import com.welredor.android.event.api.model.GeoIspInformation
import io.reactivex.Single

internal interface GeoInformationProvider {
    fun geoInformation(): Single<GeoIspInformation>
}
