package app.storage

import errorreporting.ErrorReporter

/**
 * Error reporter that does nothing.
 */
class NoOpErrorReporter : ErrorReporter {
    /**
     * Discards every report, including the throwable.
     */
    override fun report(message: String, t: Throwable?) {
    }
}
