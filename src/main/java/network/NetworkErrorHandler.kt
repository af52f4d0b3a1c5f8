package network

/**
 * Told when a network call failed, so that network use pauses for a while.
 */
interface NetworkErrorHandler {
  /**
   * Called after a failed network call; how long the pause lasts is the implementation's choice.
   */
  fun pause()
}
