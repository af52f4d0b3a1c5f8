package logging

import android.util.Log

/**
 * The logger of the tracking engine and of the cast wrappers: messages go to logcat under [tag].
 * Lambda messages are only built when [enabled] is true (developer mode).
 */
open class Logger(private val tag: String = "Welredor") {

  /**
   * Volatile so that turning developer mode off on one thread silences the other threads' next
   * calls.
   */
  @Volatile
  var enabled: Boolean = true

  open fun d(message: String) {
    if (enabled) Log.d(tag, message)
  }

  open fun d(throwable: Throwable? = null, message: () -> String) {
    if (enabled) Log.d(tag, message(), throwable)
  }

  open fun d(throwable: Throwable?, format: String, vararg args: Any?) {
    if (enabled) Log.d(tag, String.format(format, *args), throwable)
  }

  open fun i(throwable: Throwable? = null, message: () -> String) {
    if (enabled) Log.i(tag, message(), throwable)
  }

  /**
   * Errors ignore enabled: they always reach logcat.
   */
  open fun e(throwable: Throwable? = null, message: () -> String) {
    Log.e(tag, message(), throwable)
  }
}
