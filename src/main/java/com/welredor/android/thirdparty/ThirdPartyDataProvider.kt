package com.welredor.android.thirdparty

import io.reactivex.Observable

/**
 * Third-party segments of the user's aliases (source to segments), and where they came from.
 */
interface ThirdPartyDataProvider {
  enum class Source { API, CACHE }

  /**
   * Aliases map a tag to an id, and an id may be null.
   */
  fun thirdPartyData(aliases: Map<String, String?>): Observable<Pair<Map<String, List<String>>, Source>>
}
