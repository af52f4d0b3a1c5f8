/*
 * Holds one ad lifecycle tracking record: a TrackingEvent with the ad server, line, creative, pod
 * and player details that go with it.
 */
package app.ads.events

import com.obleno.obfuscated.events.TrackingEvent

/**
 * Only event and adPlayerName must be given. createdTimeInMs is stamped at construction, and the
 * data-class equals counts it, so two otherwise identical records made a millisecond apart are not
 * equal.
 */
internal data class AdLifecycleEvent(
  val createdTimeInMs: Long = System.currentTimeMillis(),

  var background: Boolean = false,
  var adServer: String? = null,
  var lineId: String? = null,
  var creativeId: String? = null,
  var networkType: String? = null,
  var adType: String? = null,
  var triggerAction: String? = null,
  var event: TrackingEvent,
  var secondaryEvent: String? = null,
  var breakMaxAds: Int? = null,
  var correlationId: String? = null,
  var transactionId: String? = null,
  var meta: Map<String, String>? = null,
  var publisherAppBundle: String? = null,

  var adPlayerName: String,
  var assetWidth: Int? = null,
  var assetHeight: Int? = null,
  var skipOffset: Int? = null,
  var podMaxDuration: Long? = null,
  var podSequence: Int? = null,
  var podAdResponseCount: Int? = null,
  var volume: Float? = null,
  var rewardTokenId: String? = null
)
