package app.callbacks

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Observable

/**
 * The workspace's current configuration; replays the latest one to each subscriber.
 */
interface ConfigurationProvider {
  /**
   * A new subscriber first gets the latest configuration, then each later one.
   */
  val configuration: Observable<SdkConfiguration>
}
