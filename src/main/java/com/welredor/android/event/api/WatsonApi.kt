package com.welredor.android.event.api

import com.welredor.android.event.api.model.WatsonInformation
import io.reactivex.Single

/**
 * The content classifier's endpoint: what it says about the page at a url.
 */
internal interface WatsonApi {
  fun getWatsonInformation(url: String, cached: Boolean): Single<WatsonInformation>
}
