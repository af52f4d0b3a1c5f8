package com.welredor.android.thirdparty.api

import engine.SessionIdProvider
import io.reactivex.Single

/**
 * The third-party data endpoint: segments by source for the user's aliases (tag to id).
 */
internal interface ThirdPartyDataApi {
  fun retrieveThirdPartyData(
    aliases: Map<String, String?>,
    sessionIdProvider: SessionIdProvider
  ): Single<Map<String, List<String>>>
}
