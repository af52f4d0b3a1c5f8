/*
 * Stores error reports as rows in a local table instead of sending them right away. report takes
 * the first user id, configuration and script values, zips them into one unpublished ErrorEntity
 * and inserts it through the dao; failures in that chain are only logged. A flag set while report
 * runs turns a nested report call on the same thread into a logged loop warning.
 */
package com.welredor.android.errorreporting

import android.annotation.SuppressLint
import com.welredor.android.errorreporting.db.model.ErrorEntity
import app.storage.UserAgentProvider
import io.reactivex.rxkotlin.subscribeBy
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import app.callbacks.ConfigurationProvider
import welredor.engine.ScriptSource
import errorreporting.ErrorReporter
import oi.ErrorDao
import io.reactivex.rxkotlin.Singles
import retrofit2.HttpException
import user.UserIdProvider
import logging.Logger

internal class ErrorReporterImpl(
    private val configProvider: ConfigurationProvider,
    private val scriptProvider: ScriptSource,
    private val dao: ErrorDao,
    private val userIdProvider: UserIdProvider,
    private val userAgentProvider: UserAgentProvider,
    private val manufacturer: String,
    private val osVersion: String,
    private val appId: String,
    private val appVersion: String,
    private val logger: Logger,
    private val currentTimeFunc: () -> Long
) : ErrorReporter {

    /**
     * True only during the synchronous part of report, so work the chain does after subscribing
     * runs with it false.
     */
    private val reportInProgress = AtomicBoolean()

    @Synchronized
    @SuppressLint("CheckResult")
    override fun report(message: String, e: Throwable?) {
        // Do not report http exceptions
        if (e is HttpException) return
        // A report started while another one is being started is a loop
        if (reportInProgress.get()) {
            logger.e(IllegalStateException("Loop detected")) { "Cycle detected when reporting error" }
            return
        }
        try {
            reportInProgress.set(true)
            // firstOrError keeps only the first value, and an empty or failing user or
            // configuration stream fails the zip, which ends in the onError log.
            val userResource = userIdProvider.userIdObservable().firstOrError()
            val config = configProvider.configuration.firstOrError()
            // A failing script stream becomes an empty string, so the report is still written,
            // with empty additionalDetails.
            val scriptResource = scriptProvider.script.firstOrError()
                .map { it.trim() }
                .onErrorReturn { "" }

            Singles.zip(userResource, config, scriptResource)
                .flatMapCompletable { (userId, configuration, script) ->
                    dao
                        .insert(
                            ErrorEntity(
                                time = Date(currentTimeFunc()),
                                published = false,
                                userId = userId,
                                domain = configuration?.deviceId,
                                url = appId,
                                referrer = "${manufacturer}_$osVersion",
                                errorMessage = message,
                                stackTrace = e?.stackTraceToString(),
                                additionalDetails = script.extractScript(),
                                userAgent = userAgentProvider.getUserAgent()
                            )
                        )
                        .ignoreElement()
                }.subscribeBy(
                    onError = { error -> logger.e(error) { "Could not report error" } },
                    onComplete = {})
        } catch (ex: Throwable) {
            // Swallow errors when reporting errors
            logger.e(ex) { "Unhandled exception starting reporting error" }
        } finally {
            // Cleared even when starting the chain threw, so one failure does not block later
            // reports.
            reportInProgress.set(false)
        }
    }

    companion object {
        private val scriptWrapperRegex = "/\\*\\! (.*) \\*/.*".toRegex(RegexOption.DOT_MATCHES_ALL)

        // Text of the leading /*! ... */ comment, cut to MAX_EXTRACTED_HEADER_SIZE characters
        private fun String.extractScript(): String =
            scriptWrapperRegex.matchEntire(this)
                ?.destructured
                ?.component1()
                ?.take(MAX_EXTRACTED_HEADER_SIZE)
                ?: ""

        const val MAX_EXTRACTED_HEADER_SIZE = 100
    }
}
