package com.welredor.android.config.api.model

/**
 * The engine's settings for a workspace, as the configuration endpoint serves them; each field
 * falls back to its default when the endpoint leaves it out. stateSyncChance is the share of
 * installs (0 to 100) that run the state sync engine instead of the event sync engine.
 */
data class SdkConfiguration(
  val deviceId: String? = null,
  val engagementEnabled: Boolean = true,
  val engagementEventSeconds: Long = 10L,
  val ctvEngagementEnabled: Boolean = true,
  val ctvEngagementEventSeconds: Long = 10L,
  val javaScriptRetrievalInSeconds: Long = 86_400L,
  val sessionLengthInSeconds: Long = 1_800L,
  val eventsBatchSizeLimit: Int = 100,
  val eventDebounceInSeconds: Long = 5L,
  val eventsCacheSizeLimit: Int = 500,
  val stateSyncDebounceInSeconds: Long = 5L,
  val syncEventsWaitInSeconds: Long = 10L,
  val metricBatchSizeLimit: Int = 100,
  val metricDebounceInSeconds: Long = 30L,
  val immediateStart: Boolean = true,
  val stateSyncChance: Int = 0,
  val startingState: StartingState = StartingState(),
  val trimMemoryLevels: List<Int> = emptyList(),
  val tpdAliases: List<String> = emptyList(),
  val thirdPartyDataRelations: Map<String, List<String>> = emptyMap()
) {
  /**
   * Like the outer fields, startSdk falls back to its default. A configuration that leaves out
   * startingState or startSdk therefore reads as startSdk = true.
   */
  data class StartingState(val startSdk: Boolean = true)
}
