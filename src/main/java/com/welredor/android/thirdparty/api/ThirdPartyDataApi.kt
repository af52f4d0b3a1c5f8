package com.welredor.android.thirdparty.api

import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody
import engine.SessionIdProvider
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The third-party data endpoints: segments by source for the user's aliases (tag to id), and the
 * record of their use.
 */
internal interface ThirdPartyDataApi {
  /**
   * Alias ids may be null; the result maps each source to its list of segments.
   */
  fun retrieveThirdPartyData(
    aliases: Map<String, String?>,
    sessionIdProvider: SessionIdProvider
  ): Single<Map<String, List<String>>>

  fun publish(usages: List<ThirdPartyDataUsageBody>): Completable
}
