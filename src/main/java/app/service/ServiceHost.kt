package app.service

/**
 * Hands out the logger whose channel takes debug lines (SdkHelpers.logDebugMessage).
 */
interface ServiceHost {
    fun logger(): Logger

    interface Logger {
        fun channel(): Channel
    }

    interface Channel {
        fun log(message: String)
    }
}
