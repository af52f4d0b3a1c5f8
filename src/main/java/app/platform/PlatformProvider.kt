package app.platform

/**
 * The kind of device the engine runs on.
 */
interface PlatformProvider {
  /**
   * nameString differs from the constant name: TV maps to "ctv".
   */
  enum class Platform(val nameString: String) { APP("app"), TV("ctv") }

  fun getPlatform(): Platform
}
