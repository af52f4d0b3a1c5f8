package errorreporting

/**
 * Reports an error of the engine (script errors, failures of its streams) to the error store.
 */
interface ErrorReporter {
  /**
   * The throwable is optional, so a message alone can be reported.
   */
  fun report(message: String, t: Throwable? = null)
}
