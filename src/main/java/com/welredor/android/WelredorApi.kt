package com.welredor.android

import app.internal.BuildConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.event.api.model.GeoIspInformation
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import engine.SessionIdProvider
import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.lang.reflect.Type
import java.util.UUID

/**
 * The engine's calls to its API and to the script CDN. The base addresses are BuildConfig's unless
 * the system properties welredor.api.url and welredor.cdn.url name others. The client's
 * HeaderInterceptor signs each call with the API key.
 */
internal class WelredorApi(
  private val client: OkHttpClient,
  private val moshi: Moshi,
  private val workspaceId: UUID
) : ThirdPartyDataApi {
  /**
   * Paths are appended with no separator, so both bases must end with a slash. The properties are
   * read once, when the object is built.
   */
  private val apiUrl = System.getProperty("welredor.api.url") ?: BuildConfig.BASE_URL
  private val cdnUrl = System.getProperty("welredor.cdn.url") ?: BuildConfig.CDN_BASE_URL

  /**
   * The type tokens are built once and reused by every adapter below.
   */
  private val stringList: Type = Types.newParameterizedType(List::class.java, String::class.java)
  private val stringListMap: Type = Types.newParameterizedType(Map::class.java, String::class.java, stringList)
  private val anyMap: Type = Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
  private val anyMapList: Type = Types.newParameterizedType(List::class.java, anyMap)

  fun configuration(): Single<SdkConfiguration> =
    get("${apiUrl}configs/$workspaceId").map { moshi.adapter(SdkConfiguration::class.java).fromJson(it)!! }

  fun script(): Single<String> = get("$cdnUrl$workspaceId-android.js")

  fun stateSyncScript(): Single<String> = get("$cdnUrl$workspaceId-android-state-sync.js")

  fun geoInformation(): Single<GeoIspInformation> =
    get("${apiUrl}geoip").map { moshi.adapter(GeoIspInformation::class.java).fromJson(it)!! }

  /**
   * The segments the server holds for [userId].
   */
  fun segments(userId: String): Single<List<String>> =
    get("${apiUrl}segments?u=$userId").map { moshi.adapter<List<String>>(stringList).fromJson(it)!! }

  /**
   * The user id that the aliases belong to; [userId] when they belong to no one yet.
   */
  fun identify(userId: String, aliases: List<Alias>): Single<String> {
    val body = mapOf(
      "user_id" to userId,
      "aliases" to aliases.map { mapOf("tag" to it.tag, "id" to it.identity, "priority" to it.priority) }
    )
    return post("${apiUrl}identify", moshi.adapter<Map<String, Any>>(anyMap).toJson(body))
      .map { moshi.adapter<Map<String, Any>>(anyMap).fromJson(it)!!["id"].toString() }
  }

  /**
   * Sends events; answers the server's id of each, in order.
   */
  fun publishEvents(events: List<Map<String, Any?>>): Single<List<String>> =
    post("${apiUrl}events", moshi.adapter<List<Map<String, Any?>>>(anyMapList).toJson(events))
      .map { body -> moshi.adapter<List<Map<String, Any>>>(anyMapList).fromJson(body)!!.map { it["id"].toString() } }

  /**
   * The third-party segments of the aliases (tag to id), by source.
   */
  override fun retrieveThirdPartyData(
    aliases: Map<String, String?>,
    sessionIdProvider: SessionIdProvider
  ): Single<Map<String, List<String>>> =
    sessionIdProvider.sessionIdObservable().firstOrError().flatMap { session ->
      val body = mapOf("aliases" to aliases, "user_id" to session.userId, "session_id" to session.sessionId)
      // Only the session current at call time is sent. The call waits for the provider's first
      // value and fails if it completes without one.
      post("${apiUrl}tpd", moshi.adapter<Map<String, Any>>(anyMap).toJson(body))
        .map { moshi.adapter<Map<String, List<String>>>(stringListMap).fromJson(it)!! }
    }

  /**
   * Records uses of third-party segments.
   */
  override fun publish(usages: List<ThirdPartyDataUsageBody>): Completable {
    val body = usages.map { mapOf("user_id" to it.userId, "time" to it.time.time, "tpd_segments" to it.tpdSegments) }
    return post("${apiUrl}tpd/usage", moshi.adapter<List<Map<String, Any?>>>(anyMapList).toJson(body)).ignoreElement()
  }

  private fun get(url: String): Single<String> = call(Request.Builder().url(url).get())

  private fun post(url: String, json: String): Single<String> =
    call(Request.Builder().url(url).post(json.toRequestBody("application/json".toMediaType())))

  /**
   * A call that is disposed while it runs ends quietly instead of raising its interruption.
   */
  private fun call(request: Request.Builder): Single<String> = Single.create { emitter ->
    try {
      // execute() blocks, so the call runs on the subscribing thread. A non-2xx status becomes an
      // IOException, which the catch below delivers as the error.
      client.newCall(request.build()).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${response.request.url}")
        // string() reads the whole body into memory. It must run inside use, before the response
        // is closed.
        emitter.onSuccess(response.body!!.string())
      }
    } catch (e: IOException) {
      // Once the subscriber has disposed, the error is dropped rather than passed to RxJava's
      // global error handler.
      emitter.tryOnError(e)
    }
  }
}
