/*
 * Wraps a script-running query engine behind the StateSyncEngine interface, serialising every
 * engine call through the instance monitor and rethrowing engine OutOfMemoryErrors wrapped in a
 * dedicated exception. create must run first to build the engine and register its state and error
 * callbacks; start or updateUser then initialise it for a user, after which the session, data,
 * event, state and migration calls act on that engine. Query-state JSON pushed back by the engine
 * is parsed with Moshi into a BehaviorSubject and paired with the current user id from a second
 * subject, so observers see states only while a user is set. The last third-party, lookalike and
 * segment data are kept so that unchanged data skips an environment update.
 */
package com.welredor.android.rhinoengine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.engine.WelredorOutOfMemoryException
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import com.welredor.android.engine.model.StateSyncQueryStates
import com.welredor.android.engine.model.segments
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import logging.Logger
import welredor.engine.StateSyncEngine
import welredor.engine.EngineFactory
import welredor.engine.QueryEngine
import errorreporting.ErrorReporter
import io.reactivex.Scheduler
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal class RhinoStateSyncEngine(
    moshi: Moshi,
    private val engineFactory: EngineFactory,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineMode: Int
) : StateSyncEngine {

    /**
     * Null until create succeeds and again after close; every method that needs it throws
     * IllegalStateException while it is null.
     */
    private var engine: QueryEngine? = null

    /**
     * Last data handed to the engine for the current user, compared in updateData to skip
     * unchanged input; initialiseEngine stores the full segment set here, not the intersected one.
     */
    private var thirdPartyData: Map<String, List<String>>? = null
    private var lookalikeData: LookalikeData? = null
    private var segments: Set<String>? = null

    private val stateSyncAdapter =
        moshi.adapter<Map<String, StateSyncQueryState>>(
            Types.newParameterizedType(Map::class.java, String::class.java, StateSyncQueryState::class.java))

    /**
     * None while no user is set or while a user is being initialised, which silences
     * queryStatesObservable.
     */
    private val userIdSubject = BehaviorSubject.createDefault<Option<String>>(None)
    /**
     * Holds the latest parsed query states and replays them to each new subscriber.
     */
    private val queryStatesSubject = BehaviorSubject.createDefault(emptyMap<String, StateSyncQueryState>())

    /**
     * switchMap drops the previous user's stream on every id change: None maps to a never-emitting
     * stream, while Some(userId) resubscribes to queryStatesSubject, which at once replays its
     * latest value tagged with that id.
     */
    override val queryStatesObservable: Observable<Pair<String, Map<String, StateSyncQueryState>>> =
        userIdSubject.switchMap { optionalUserId ->
            optionalUserId.fold(
                { Observable.never() },
                { userId ->
                    queryStatesSubject.map { userId to it }
                }
            )
        }

    @Suppress("TooGenericExceptionCaught")
    override fun querySegmentsObservable(): Observable<Pair<String, List<Int>>> = queryStatesObservable.map { (userId, queryStates) -> userId to queryStates.segments() }

    override fun engineScheduler(): Scheduler = engineFactory.scheduler()

    private fun onErrors(string: String) {
        errorReporter.report(string)
    }

    private fun onStateChange(string: String) {
        // Moshi returns null for a JSON null literal, which becomes an empty map here.
        val queryStates = stateSyncAdapter.fromJson(string)
        queryStatesSubject.onNext(queryStates ?: emptyMap())
    }

    /**
     * Each model id maps to its weights nested under the single key "1p"; if two models share an
     * id, toMap keeps the later one.
     */
    private fun buildLookalikeEnvironment(lookalikeData: LookalikeData): Map<String, Map<String, Map<String, Double>>> =
        lookalikeData.models
            .map { it.id to it.weights.sourceTo1pMap() }
            .toMap()

    /**
     * False when no user is set, because orNull yields null and userId is non-null.
     */
    private fun isCurrentUser(userId: String) = userIdSubject.value?.orNull() == userId

    @Synchronized
    @Suppress("TooGenericExceptionCaught")
    override fun updateUser(
        userId: String,
        sessionId: String,
        externalQueryState: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        logger.d { "JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, segments = $segments)" }
        // Java monitors are re-entrant, so the synchronised updateExternalState call below can run
        // inside this synchronised method.
        val qe = engine ?: throw IllegalStateException("Engine not initialized")
        // Clears cached events and internal state before the new external state is applied and the
        // engine is reinitialised, so nothing from the previous user carries over.
        qe.setEventsCache(emptyList())
        qe.updateInternalState(emptyMap())
        updateExternalState(externalQueryState, resetEnvironment = false)
        initialiseEngine(qe, userId, sessionId, thirdParty, segments, lookalike)
        logger.d { "JAVASCRIPT: updateUser($sessionId) end" }
    }

    private fun createEnvironment(
        thirdPartyData: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Set<String>,
    ): Environment {
        // Example: thirdParty {"a": ["x", "y"]} and segments {"s1"} give {"a": {"x": true, "y":
        // true}, "1p": {"s1": true}}.
        val thirdPartyDataAndSegments = segments.sourceTo1pMap(thirdPartyData.mapValues { it.value.sourceTo1pMap() })
        val adjustedLookalike = buildLookalikeEnvironment(lookalikeData)

        return Environment(
            thirdParty = thirdPartyDataAndSegments,
            lookalike = adjustedLookalike,
        )
    }

    @Suppress("TooGenericExceptionCaught")
    private fun initialiseEngine(
        qe: QueryEngine,
        userId: String,
        sessionId: String,
        thirdPartyData: Map<String, List<String>>,
        segments: Set<String>,
        lookalikeData: LookalikeData
    ) {
        // Emitting None first switches observers to a silent stream, so the cleared or
        // intermediate states produced while the engine is reset are not published under the old
        // user id.
        userIdSubject.onNext(None)
        queryStatesSubject.onNext(emptyMap())

        val queryIds = qe.getQueryIds()
        // Only segments that are also query ids reach the environment here; for example, segments
        // {"q1", "s9"} with query ids {"q1", "q2"} apply just {"q1"}.
        val segmentsToApply = segments.intersect(queryIds)

        try {
            // init receives only the session id with empty data; the real third-party and
            // lookalike data follow in a separate updateEnvironment call.
            qe.init(Environment(sessionId = sessionId, thirdParty = emptyMap(), lookalike = emptyMap()))
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }

        this.thirdPartyData = thirdPartyData
        this.lookalikeData = lookalikeData
        this.segments = segments

        try {
            qe.updateEnvironment(createEnvironment(thirdPartyData, lookalikeData, segmentsToApply))
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }

        // Published last, so subscribers get the current query states paired with this user only
        // after the engine is fully set up.
        userIdSubject.onNext(Some(userId))
    }

    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        engine?.close()
        // Cleared so that later calls fail with IllegalStateException instead of using a closed
        // engine.
        engine = null
    }

    @Synchronized
    @Suppress("TooGenericExceptionCaught")
    override fun create(script: String) {
        engine?.close()
        // Nulled before the new engine is built, so if creation fails the instance is left without
        // an engine rather than holding the closed one.
        engine = null
        val newEngine = engineFactory.create(engineMode)

        // Callbacks are registered before the script runs, so state changes and errors raised
        // during create already reach the subjects and the error reporter.
        newEngine.setCallbacks(::onStateChange, ::onErrors)

        try {
            newEngine.create(script)
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }

        when(newEngine) {
            is OptimisedRhinoEngineImplementation -> logger.d { "Using optimised engine" }
            else -> logger.d { "Using non-optimised engine" }
        }

        engine = newEngine
    }

    @Synchronized
    @Suppress("TooGenericExceptionCaught")
    override fun updateExternalState(externalState: String, resetEnvironment: Boolean): String {
        logger.d { "JAVASCRIPT: updateExternalState($externalState)" }

        var tags: String? = null
        val qe = engine
        if (qe != null) {
            try {
                tags = qe.updateExternalState(externalState)
            } catch (error: OutOfMemoryError) {
                throw WelredorOutOfMemoryException(error)
            }
            if (resetEnvironment) {
                try {
                    // A default Environment is sent when resetEnvironment is true; updateUser
                    // passes false because initialiseEngine sets up the environment itself.
                    qe.updateEnvironment(Environment())
                } catch (error: OutOfMemoryError) {
                    throw WelredorOutOfMemoryException(error)
                }
            }
        }
        // A missing engine leaves tags null, so this throws IllegalStateException.
        return tags ?: throw IllegalStateException("Engine not initialised.")
    }

    @Synchronized
    @Suppress("TooGenericExceptionCaught")
    override fun mergeMigratedStates(): Pair<Map<String, StateSyncQueryState>, String> {
        val qe = engine
        try {
            val stringAndQueryStates = qe?.mergeMigratedStates()
            // The first element is query-state JSON that is parsed with the shared adapter; the
            // second string is passed through unchanged.
            val stateSyncQueryStates = stringAndQueryStates?.let { (stateSyncAdapter.fromJson(it.first) as StateSyncQueryStates) to it.second }
            return stateSyncQueryStates ?: throw IllegalStateException("Engine not initialised.")
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }
    }

    @Synchronized
    @Suppress("TooGenericExceptionCaught")
    override fun updateSession(userId: String, sessionId: String) {
        // Calls for any user other than the one set by initialiseEngine are silently ignored.
        if (!isCurrentUser(userId)) return
        logger.d { "JAVASCRIPT: updateSession" }
        val qe = engine ?: throw IllegalStateException("Engine not initialized")
        try {
            // Only the session id is set in the environment sent here.
            qe.updateEnvironment(Environment(sessionId = sessionId))
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }
    }

    @Synchronized
    override fun updateData(userId: String, thirdParty: Map<String, List<String>>, lookalike: LookalikeData, segments: Set<String>) {
        if (!isCurrentUser(userId)) return

        // do we have a difference in data?
        if (thirdParty != thirdPartyData || lookalike != lookalikeData || segments != this.segments) {
            thirdPartyData = thirdParty
            lookalikeData = lookalike
            this.segments = segments

            logger.d { "JAVASCRIPT: updateData(userId = $userId, segments = $segments" }
            val qe = engine ?: throw IllegalStateException("Engine not initialized")
            @Suppress("TooGenericExceptionCaught")
            try {
                qe.updateEnvironment(createEnvironment(thirdParty, lookalike, segments))
            } catch (error: OutOfMemoryError) {
                throw WelredorOutOfMemoryException(error)
            }
        }
    }

    @Synchronized
    override fun processEvents(events: List<Event>) {
        logger.d { "JAVASCRIPT: processEvents(${events.size})" }
        val qe = engine ?: throw IllegalStateException("Engine not initialized")
        try {
            qe.processEvents(events)
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }
    }

    @Synchronized
    @Suppress("TooGenericExceptionCaught")
    override fun start(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        logger.d { "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId)" }
        val qe = engine ?: throw IllegalStateException("Engine not initialized")
        initialiseEngine(qe, userId, sessionId, thirdParty, segments, lookalike)
        logger.d { "JAVASCRIPT: updateScript($sessionId) end" }
    }

    @Synchronized
    @Suppress("TooGenericExceptionCaught")
    override fun setEventsCache(cachedEvents: List<Event>) {
        val qe = engine ?: throw IllegalStateException("Engine not initialized")
        try {
            qe.setEventsCache(cachedEvents)
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }
    }

    @Synchronized
    override fun updateInternalState(internal: Map<String, StateSyncQueryState>) {
        val qe = engine ?: throw IllegalStateException("Engine not initialized")
        try {
            val queryIds = qe.getQueryIds()

            // Entries whose keys the engine does not know are dropped; for example, {"q1", "old"}
            // with query ids {"q1"} keeps only "q1".
            val prunedState = internal.filter { entry -> queryIds.contains(entry.key) }

            qe.updateInternalState(prunedState)
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }
    }

    @Synchronized
    override fun calculateDelta(queryState: Map<String, StateSyncQueryState>, lastSentState: Map<String, StateSyncQueryState>): String {
        logger.d { "JAVASCRIPT: calculateDelta($queryState, $lastSentState)" }
        @Suppress("TooGenericExceptionCaught")
        try {
            var qe = engine
            var delta: String? = null
            if (qe != null) {
                delta = qe.calculateDelta(queryState, lastSentState)
            }
            // A missing engine leaves delta null, so checkNotNull throws IllegalStateException
            // with this message.
            checkNotNull(delta) { "Engine not initialised." }
            return delta
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }
    }

    @Synchronized
    @Suppress("TooGenericExceptionCaught")
    override fun migrateDirect(legacyState: Map<String, StateSyncQueryState>) {
        val qe = engine ?: throw IllegalStateException("Engine not initialised.")
        try {
            qe.migrateDirect(legacyState)
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    @Synchronized
    override fun migrateViaCache(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
    ) {
        val qe = engine ?: throw IllegalStateException("Engine not initialised.")

        // Builds the same third-party, segment and lookalike layout as createEnvironment, with the
        // session id added, but does not store it in the fields used by updateData.
        val adjustedLookalike = buildLookalikeEnvironment(lookalike)
        val thirdPartyDataAndSegments = segments.sourceTo1pMap(thirdParty.mapValues { it.value.sourceTo1pMap() })

        val env = Environment(
            sessionId = sessionId,
            thirdParty = thirdPartyDataAndSegments,
            lookalike = adjustedLookalike,
        )

        try {
            qe.migrateViaCache(env)
        } catch (error: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(error)
        }
    }

    /**
     * Turns each string into a key mapped to true; duplicate strings collapse to one entry.
     */
    private fun Iterable<String>.sourceTo1pMap(): Map<String, Boolean> = map { it to true }.toMap()

    private fun Map<String, Double>.sourceTo1pMap(): Map<String, Map<String, Double>> = mapOf("1p" to this)

    // Adds these segments under the "1p" key of a copy of the third-party map
    private fun Set<String>.sourceTo1pMap(parties: Map<String, Map<String, Boolean>>): Map<String, Map<String, Boolean>> =
        parties.toMutableMap()
            .also {
                // The argument-free call resolves to the Iterable overload on this set, and any
                // existing "1p" entry from the third-party map is overwritten.
                it["1p"] = sourceTo1pMap()
            }
}
