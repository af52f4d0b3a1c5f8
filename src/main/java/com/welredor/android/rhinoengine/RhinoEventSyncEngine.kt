/*
 * Runs a JavaScript query engine on behalf of one user at a time and publishes the per-query
 * states that the script reports back. updateScript builds a fresh engine from a script and
 * initialises it, and it only replaces the active engine once that succeeds. updateUser
 * re-initialises the current engine. updateData, updateSession and processEvents push environment
 * data and events into that engine. Every public entry point is synchronized, and initializeEngine
 * hides the user id while it runs, so observers never see a half-initialised state. Calls are sent
 * as JavaScript source built from Moshi JSON.
 */
package com.welredor.android.rhinoengine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.engine.EngineExecutionThrowable
import com.welredor.android.engine.WelredorOutOfMemoryException
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segments
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import engine.Engine
import welredor.engine.EngineFactory
import welredor.engine.QueryEngine
import logging.Logger
import errorreporting.ErrorReporter
import io.reactivex.Scheduler
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class RhinoEventSyncEngine(
    moshi: Moshi,
    private val engineFactory: EngineFactory,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) : Engine {

    /**
     * Null until an updateScript call succeeds. After close it is null again, and every method
     * except updateScript fails with "Engine not initialized" while it is null.
     */
    private var engine: QueryEngine? = null

    /**
     * The last environment inputs sent to the engine. updateData compares against them to skip
     * unchanged sends, and a failed updateScript restores them.
     */
    private var thirdPartyData: Map<String, List<String>>? = null
    private var lookalikeData: LookalikeData? = null
    private var segments: Set<String>? = null

    private val environmentAdapter = moshi.adapter(Environment::class.java)
    private val engineTracker = engineFactory.engineTracker

    private val eventsAdapter: JsonAdapter<List<Event>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Event::class.java))
    private val queryStatesAdapter: JsonAdapter<Map<String, QueryState.EventSyncQueryState>> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, QueryState.EventSyncQueryState::class.java)
        )

    /**
     * Holds None while no user is active and for the whole of initializeEngine, which gates both
     * queryStatesObservable and isCurrentUser.
     */
    private val userIdSubject = BehaviorSubject.createDefault<Option<String>>(None)
    private val queryStateSubject: BehaviorSubject<Map<String, QueryState.EventSyncQueryState>> =
        BehaviorSubject.createDefault(mapOf())

    /**
     * switchMap drops the previous user's stream whenever the id changes. With None it emits
     * nothing, and with Some(id) it pairs the id with the current and later state maps, because
     * both subjects replay their latest value.
     */
    override val queryStatesObservable: Observable<Pair<String, Map<String, QueryState.EventSyncQueryState>>> =
        userIdSubject.switchMap { userId ->
            userId
                .map { currentUserId ->
                    queryStateSubject.map { currentUserId to it }
                }
                .getOrElse { Observable.empty() }
        }

    /**
     * Derives the per-user list from the same stream, so it also stays silent while no user is
     * set.
     */
    override fun querySegmentsObservable(): Observable<Pair<String, List<Int>>> =
        queryStatesObservable.map { (userId, states) -> userId to segments(states) }

    override fun engineScheduler(): Scheduler = engineFactory.scheduler()

    @Synchronized
    override fun updateUser(
        userId: String,
        sessionId: String,
        cachedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxRequestSize: Int
    ) {
        logger.d {
            "JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, " +
                "segments = $segments)"
        }
        // Re-initialises the existing engine without evaluating the script again. Query states
        // start empty and there are no unprocessed events.
        val currentEngine = engine ?: error("Engine not initialized")
        initializeEngine(
            currentEngine,
            userId,
            sessionId,
            mapOf(),
            cachedEvents,
            listOf(),
            thirdParty,
            segments,
            lookalike,
            maxRequestSize
        )
        logger.d { "JAVASCRIPT: updateUser($sessionId) end" }
    }

    @Synchronized
    override fun updateScript(
        userId: String,
        sessionId: String,
        script: String,
        queryState: Map<String, QueryState.EventSyncQueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    ) {
        logger.d {
            "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId, " +
                "cachedEvents = ${cachedEvents.size}, " +
                "unprocessedEvents = ${unprocessedEvents.size}, " +
                "maxCachedEvents = $maxCachedEvents)"
        }

        // The new engine stays local until initialisation succeeds, so on failure the previous
        // engine keeps serving the other calls.
        val quickJs = engineFactory.create(0)
        // The callbacks are wired before the script runs, so state deltas emitted during evaluate
        // and init already reach queryStateSubject.
        quickJs.setCallbacks(::onStateChange, ::onErrors)

        try {
            quickJs.evaluate(script)
        } catch (e: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(e)
        }

        engineTracker?.trackCall("script", mapOf("js" to script))
        // The snapshots are taken before initializeEngine, which overwrites the user id, the query
        // states and the three data fields as it goes.
        val previousUserId = userIdSubject.value ?: None
        val previousQueryStates = queryStateSubject.value ?: mapOf()
        val previousThirdPartyData = this.thirdPartyData
        val previousLookalikeData = this.lookalikeData
        val previousSegments = this.segments
        try {
            initializeEngine(
                quickJs,
                userId,
                sessionId,
                queryState,
                cachedEvents,
                unprocessedEvents,
                thirdParty,
                segments,
                lookalike,
                maxCachedEvents
            )
        } catch (e: Throwable) {
            // Rolls back any partial changes, so a failed script swap leaves the observable state
            // and the stored data as they were before the call.
            this.thirdPartyData = previousThirdPartyData
            this.lookalikeData = previousLookalikeData
            this.segments = previousSegments
            queryStateSubject.onNext(previousQueryStates)
            userIdSubject.onNext(previousUserId)
            throw e
        }
        engine = quickJs

        logger.d { "JAVASCRIPT: updateScript($sessionId) end" }
    }

    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ) {
        // The call is ignored for another user, and also while initialisation has cleared the user
        // id.
        if (!isCurrentUser(userId)) return
        // Data classes and collections compare by value, so resending identical inputs causes no
        // engine call.
        if (thirdParty == this.thirdPartyData &&
            lookalike == this.lookalikeData &&
            segments == this.segments
        ) {
            return
        }

        // The fields are stored before the engine check, so they change even when that check then
        // throws.
        this.thirdPartyData = thirdParty
        this.lookalikeData = lookalike
        this.segments = segments

        logger.d { "JAVASCRIPT: updateData(userId = $userId, segments = $segments" }
        val engine = engine ?: error("Engine not initialized")
        sendEnvironment(engine, buildEnvironment(thirdParty, lookalike, segments))
    }

    @Synchronized
    override fun processEvents(events: List<Event>) {
        logger.d { "JAVASCRIPT: processEvents(${events.size})" }
        val engine = engine ?: error("Engine not initialized")
        sendEvents(engine, events)
    }

    @Synchronized
    override fun updateSession(userId: String, sessionId: String, events: List<Event>) {
        if (!isCurrentUser(userId)) return
        logger.d { "JAVASCRIPT: updateSession" }
        val engine = engine ?: error("Engine not initialized")

        sendEvents(engine, events)
        // Only the session id is set here; the data parts of the environment stay null.
        sendEnvironment(engine, Environment(sessionId, null, null, null))
    }

    @Synchronized
    override fun close() {
        engine?.close()
        engine = null
    }

    @Suppress("UNCHECKED_CAST")
    private fun initializeEngine(
        quickJs: QueryEngine,
        userId: String,
        sessionId: String,
        queryStates: Map<String, QueryState.EventSyncQueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        thirdPartyData: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxRequestSize: Int
    ) {
        // Clearing the user first means subscribers stop receiving states and isCurrentUser
        // returns false until the final line succeeds.
        userIdSubject.onNext(None)

        // The script must define query_ids() returning a list whose elements are all strings.
        // Anything else, including null, raises IllegalArgumentException.
        val existingQueryIds = try {
            evaluateAndLog(quickJs, "query_ids()")
                .let { result ->
                    (result as? List<*>).toOption()
                        .flatMap { list ->
                            if (list.all { it is String }) Some(list as List<String>)
                            else None
                        }
                        .map { it.toSet() }
                        .getOrElse {
                            throw IllegalArgumentException("queryIds is returning an incorrect type: $result")
                        }
                }
        } catch (err: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(err)
        }

        // Drops states and segments for queries the loaded script does not define. For example,
        // states for {q1, q9} with ids {q1, q2} keep only q1.
        val cleanQueryStates = queryStates.filterKeys { key -> key in existingQueryIds }
        val cleanSegments = segments intersect existingQueryIds

        queryStateSubject.onNext(cleanQueryStates)

        val environment = Environment(sessionId, null, mapOf(), mapOf())
        // Keeps the newest cached events so that cached plus unprocessed stays within
        // maxRequestSize + 1000. For example, with 500 and 200 unprocessed it keeps the last 1300,
        // and with 2000 unprocessed it keeps none.
        val cacheEvents = cachedEvents.takeLast(maxOf(maxRequestSize + 1000 - unprocessedEvents.size, 0))

        try {
            val queryStatesJson = queryStatesAdapter.toJson(cleanQueryStates)
            val environmentJson = environmentAdapter.toJson(environment)
            val eventsJson = eventsAdapter.toJson(cacheEvents)

            // init receives an environment with only the session id and empty maps; the real
            // third-party, lookalike and segment data follows through update_environment.
            val js = "init($queryStatesJson,$environmentJson,$eventsJson)"

            engineTracker?.trackCall(
                "init",
                mapOf(
                    "query_states" to queryStatesJson,
                    "environment" to environmentJson,
                    "event_history" to eventsJson
                )
            )

            evaluateAndLog(quickJs, js)
        } catch (err: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(err)
        }

        // Unprocessed events are replayed after init so that the engine's history is in place
        // before they are processed.
        if (unprocessedEvents.isNotEmpty()) {
            sendEvents(quickJs, unprocessedEvents)
        }

        // The cleaned segments are stored rather than the given ones.
        this.thirdPartyData = thirdPartyData
        this.lookalikeData = lookalike
        this.segments = cleanSegments
        val envData = buildEnvironment(thirdPartyData, lookalike, cleanSegments)
        sendEnvironment(quickJs, envData)
        // Publishing the user last re-enables observers and per-user calls only once every engine
        // call has succeeded.
        userIdSubject.onNext(Some(userId))
    }

    private fun isCurrentUser(userId: String): Boolean {
        return userIdSubject.value?.orNull() == userId
    }

    private fun onErrors(err: String) {
        errorReporter.report(err)
    }

    private fun onStateChange(delta: String) {
        engineTracker?.trackCall(
            "state_change",
            mapOf("delta" to delta)
        )

        // The BehaviorSubject always holds a value, so first(...) returns the current map at once
        // instead of waiting.
        val current = queryStateSubject.first(mapOf()).blockingGet().toMutableMap()
        // A delta that parses to null counts as empty, and keys in the delta replace existing
        // entries while other keys are kept.
        val newValues = queryStatesAdapter.fromJson(delta).orEmpty()

        current.putAll(newValues)

        queryStateSubject.onNext(current)
    }

    private fun sendEvents(engine: QueryEngine, events: List<Event>) {
        try {
            val eventsJson = eventsAdapter.toJson(events)
            val js = "process_events($eventsJson)"

            engineTracker?.trackCall("process_events", mapOf("events" to eventsJson))

            evaluateAndLog(engine, js)
        } catch (err: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(err)
        }
    }

    private fun sendEnvironment(engine: QueryEngine, environment: Environment) {
        try {
            val environmentJson = environmentAdapter.toJson(environment)
            val js = "update_environment($environmentJson)"

            engineTracker?.trackCall("update_environment", mapOf("environment" to environmentJson))

            evaluateAndLog(engine, js)
        } catch (err: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(err)
        }
    }

    private fun buildEnvironment(
        thirdPartyData: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Set<String>
    ): Environment {
        // Turns each third-party source list into a value-to-true map, and adds the segments under
        // "1p". Because the right-hand map wins in +, this overrides any third-party key named
        // "1p". For example, {a:[x]} with segments {s} gives {a:{x:true}, 1p:{s:true}}. Each
        // lookalike model maps its id to {"1p": weights}.
        return Environment(
            null,
            null,
            thirdPartyData.mapValues { (_, thirdParty) -> thirdParty.associate { it to true } } +
                mapOf("1p" to segments.associate { it to true }),
            lookalikeData.models.associate { it.id to mapOf("1p" to it.weights) }
        )
    }

    /**
     * Every engine call goes through here, so any Throwable from evaluate surfaces as an
     * EngineExecutionThrowable that carries the JavaScript that failed.
     */
    private fun evaluateAndLog(engine: QueryEngine, js: String): Any? {
        logger.d { "JAVASCRIPT: $js" }

        return try {
            engine.evaluate(js)
        } catch (e: Throwable) {
            throw EngineExecutionThrowable(js, e)
        }
    }
}
