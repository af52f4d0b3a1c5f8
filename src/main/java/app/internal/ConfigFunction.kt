package app.internal

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.functions.Function

/**
 * Reads one setting of the configuration.
 */
internal class ConfigFunction<R>(private val select: (SdkConfiguration) -> R) : Function<SdkConfiguration, R> {
  /**
   * Applies the selector to each configuration that the stream emits.
   */
  override fun apply(t: SdkConfiguration): R = select(t)

  companion object {
    // JvmField lets Java read this as a static field of ConfigFunction, without a getter.
    @JvmField
    val ENGAGEMENT_ENABLED = ConfigFunction(SdkConfiguration::engagementEnabled)
  }
}

internal val selectCtvEngagementEnabled = ConfigFunction(SdkConfiguration::ctvEngagementEnabled)

internal val selectCtvEngagementSeconds = ConfigFunction(SdkConfiguration::ctvEngagementEventSeconds)
