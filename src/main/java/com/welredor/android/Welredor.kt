/*
 * Wires the tracking engine together in its field initializers and init block: configuration
 * fetched from the API and stored, a session provider keyed on a stored user id, an event store,
 * and a script run on Rhino that turns events into segments. Tracked events are enriched, stored,
 * and then published to the API in debounced batches. Those same events also reach the script
 * through a debounced stream on the engine's scheduler. Segments flow back through publishSegments
 * into segmentsSubject and preferences. The engine and running fields form the shared state:
 * startEngineWork creates them under the instance lock, and the Closeable it returns clears them.
 * setIdentity can switch the user, which clears segments and reloads the engine.
 */
package com.welredor.android

import alias.AliasDao
import alias.AliasProvider
import android.content.Context
import android.net.Uri
import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import app.memory.ApplicationStateTrackerImpl
import app.memory.MemoryMonitor
import androidx.room.Room
import com.welredor.android.errorreporting.ErrorReporterImpl
import com.welredor.android.errorreporting.db.ErrorDatabase
import user.UserIdProvider
import welredor.engine.ScriptSource
import app.callbacks.ConfigurationProvider
import app.internal.BuildConfig
import app.internal.ClientEventTracker
import app.internal.LockedPageviewTracker
import app.internal.PageviewSessionImpl
import app.internal.PlaybackTracker
import app.internal.Player
import app.internal.VideoPlaybackTracker
import app.internal.ViewId
import context.PageviewBuilder
import app.platform.PlatformProvider
import app.storage.KeyValueStore
import app.storage.KeyedPreference
import app.thirdparty.ApiThirdPartyDataProvider
import app.thirdparty.ThirdPartyDataCoordinator
import app.thirdparty.ThirdPartyDataTracker
import com.squareup.moshi.Types
import com.welredor.android.event.SessionIdProviderImpl
import network.NetworkErrorHandler
import app.storage.RepositoryFactory
import app.storage.StorageKey
import app.storage.UserAgentProvider
import adapters.PairAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.welredor.android.aaid.AaidAliasProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.event.api.model.GeoIspInformation
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.metrics.ApiFunction
import com.welredor.android.rhinoengine.RhinoEngineFactory
import com.welredor.android.rhinoengine.RhinoEventSyncEngine
import com.welredor.android.rhinoengine.RhinoStateSyncEngine
import com.welredor.android.engine.model.Event
import kotlin.random.Random
import context.PageMetadata
import engine.DebouncedEventStream
import engine.UserIdMonitor
import errorreporting.ErrorReporter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import logging.Logger
import mapper.EventMapper
import network.client.HeaderInterceptor
import okhttp3.OkHttpClient
import java.io.Closeable
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The tracking engine: the user and session, the user's aliases, event and pageview tracking, the
 * workspace's script on Rhino and the segments it computes. Built with [Builder].
 */
class Welredor private constructor(
  private val context: Context,
  private val workspaceId: UUID,
  apiKey: UUID,
  aliasProviders: List<AliasProvider>,
  private val clock: () -> Long
) : Closeable {

  private val logger = Logger("Welredor")
  /**
   * PairAdapterFactory lets Moshi read and write Pair values, such as the third-party data type
   * declared in the companion.
   */
  private val moshi: Moshi = Moshi.Builder().add(PairAdapterFactory).add(KotlinJsonAdapterFactory()).build()
  private val disposables = CompositeDisposable()

  /**
   * The user agent is the JVM's http.agent property; when that property is unset, it is "Android "
   * followed by the OS release.
   */
  private val userAgentProvider = object : UserAgentProvider {
    override fun getUserAgent(): String = System.getProperty("http.agent") ?: "Android ${Build.VERSION.RELEASE}"
  }
  private val platformProvider = object : PlatformProvider {
    override fun getPlatform() = PlatformProvider.Platform.APP
  }
  /**
   * Every API request goes through a HeaderInterceptor given the user agent, platform, API key and
   * package name.
   */
  private val api = WelredorApi(
    OkHttpClient.Builder()
      .addInterceptor(HeaderInterceptor(userAgentProvider, platformProvider, apiKey.toString(), context.packageName))
      .build(),
    moshi,
    workspaceId
  )

  private val scriptSubject = BehaviorSubject.create<String>()
  /**
   * The field is lazy, so the Room database is built, and configProvider and userIdProvider
   * (declared further down) are read, only on the first stored report.
   */
  private val errorStore: ErrorReporter by lazy {
    ErrorReporterImpl(
      configProvider,
      object : ScriptSource {
        override val script: Observable<String> = scriptSubject
      },
      Room.databaseBuilder(context, ErrorDatabase::class.java, ErrorDatabase.NAME).build().errorDao(),
      userIdProvider,
      userAgentProvider,
      Build.MANUFACTURER,
      Build.VERSION.RELEASE,
      context.packageName,
      runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty(),
      logger,
      clock
    )
  }

  /**
   * Logs each error and stores it in the error store (off the calling thread, as Room requires).
   */
  internal val errorReporter: ErrorReporter = object : ErrorReporter {
    override fun report(message: String, t: Throwable?) {
      logger.e(t) { message }
      // Storing runs on the io scheduler, so report can be called from any thread, the main thread
      // included.
      Schedulers.io().scheduleDirect { errorStore.report(message, t) }
    }
  }

  private val store = PreferencesStore(context)
  private val repositories = RepositoryFactory(store, moshi, errorReporter)
  private val userIdPreference = StorageKey.UserIdKey.repository(repositories)
  private val segmentsPreference = StorageKey.CachedSegmentsKey.repository(repositories)

  /**
   * The configuration and the state-sync chance each have their own keyed preferences; both read
   * as null when nothing has been stored yet.
   */
  private val configurationPreference =
    KeyedPreference(StorageKey.ConfigurationKey.key, repositories.adapter<SdkConfiguration?>(SdkConfiguration::class.java))
  private val stateSyncChancePreference =
    KeyedPreference(StorageKey.StateSyncChanceKey.key, repositories.adapter<Int?>(Int::class.javaObjectType))

  /**
   * The last configuration fetched (stored for the next start), else the defaults.
   */
  private val configurationSubject = BehaviorSubject.createDefault(configurationPreference.get() ?: SdkConfiguration())
  /**
   * PreferencesStore returns "" for a missing key, so the first run creates a random UUID user id
   * and stores it; after that, the stored id is reused. The session length is read on every check,
   * so a newly fetched configuration applies at once; for example, 1800 seconds becomes 1,800,000
   * ms.
   */
  private val sessions = SessionIdProviderImpl(
    userIdPreference.get().orEmpty().ifEmpty { UUID.randomUUID().toString().also(userIdPreference::store) },
    clock
  ) { TimeUnit.SECONDS.toMillis(configurationSubject.value!!.sessionLengthInSeconds) }
  /**
   * This holds the id of the last page or video view that was opened, and is read by track() from
   * any thread.
   */
  @Volatile private var viewId: String? = null

  private val configProvider = object : ConfigurationProvider {
    override val configuration: Observable<SdkConfiguration> = configurationSubject
  }

  internal val aliasDao = AliasDao()
  private val networkErrorHandler = object : NetworkErrorHandler {
    override fun pause() = logger.d { "Network call failed" }
  }
  /**
   * The geo lookup is shared and cached after its first result. A failure is logged and replaced
   * by empty information, and that empty result is then also what the cache keeps.
   */
  private val geoInformation: Single<GeoIspInformation> = api.geoInformation()
    .subscribeOn(Schedulers.io())
    .doOnError { logger.e(it) { "Could not fetch geo information" } }
    .onErrorReturnItem(GeoIspInformation(null, null))
    .cache()

  internal val events = app.events.EventDao()
  /**
   * The debounced stream reads from the same event store that trackEvent writes to, and it also
   * carries edge-only events that are never stored.
   */
  private val eventStream = DebouncedEventStream(events)
  private val userIdProvider = object : UserIdProvider {
    override fun userIdObservable(): Observable<String> = sessions.sessionIdObservable().map { it.userId }
  }
  private val engineFactory = RhinoEngineFactory(moshi)
  private val engineScheduler = engineFactory.scheduler()

  /**
   * The engine with the script loaded; null while it is stopped (memory trimmed) or loading.
   */
  @Volatile private var engine: LoadedEngine? = null

  /**
   * The loaded engine of either kind, as tracking calls it.
   */
  private interface LoadedEngine {
    fun processEvents(events: List<Event>)
    fun updateSession(userId: String, sessionId: String, history: List<Event>)
    fun updateData(userId: String, thirdParty: Map<String, List<String>>, segments: Set<String>)
  }
  /**
   * This holds the Closeable of the running engine work, or null. It is read and written only
   * under the instance lock.
   */
  private var running: Closeable? = null
  /**
   * The application-state tracker is given startEngineWork as its way of starting the engine.
   */
  private val applicationState = ApplicationStateTrackerImpl(configProvider, ::startEngineWork)
  /**
   * Segments stored by the last run are restored sorted in ascending order, so getCurrentSegments
   * has values before the script runs.
   */
  private val segmentsSubject =
    BehaviorSubject.createDefault(segmentsPreference.get().orEmpty().map { it.toInt() }.sorted())
  private val thirdPartyData = ThirdPartyDataCoordinator(
    configProvider,
    ApiThirdPartyDataProvider(api, sessions, KeyedPreference(StorageKey.ThirdPartyDataKey.key, repositories.adapter(THIRD_PARTY_DATA_TYPE)), networkErrorHandler),
    object : ThirdPartyDataTracker {
      override fun track(thirdPartyData: Map<String, List<String>>) = logger.d { "Third-party data: $thirdPartyData" }
    },
    aliasDao,
    logger
  )
  /**
   * This is the last third-party data seen; it is handed to the script when it starts and on each
   * data update.
   */
  @Volatile private var currentThirdPartyData: Map<String, List<String>> = emptyMap()

  /**
   * Both overloads go to trackEvent; the one without properties passes null, which becomes an
   * empty map.
   */
  private val eventTracker = object : ClientEventTracker {
    override fun track(name: String, properties: EventProperties?, clientInfo: ClientInfo, viewId: String, eventType: EventType) =
      trackEvent(name, properties, clientInfo, viewId, eventType)

    override fun track(name: String, clientInfo: ClientInfo, viewId: String, eventType: EventType) =
      trackEvent(name, null, clientInfo, viewId, eventType)
  }

  /**
   * Only a resumed activity is reported, which is what lets a stopped engine start again.
   */
  private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) = applicationState.trackActivity()
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
  }

  init {
    val aliasListener = object : AliasProvider.Listener {
      override fun onAlias(tag: String, identity: String?) {
        // A null identity removes the stored alias for that tag; any other identity is sent to the
        // server as a one-alias setIdentity call.
        if (identity == null) aliasDao.delete(tag) else setIdentity(listOf(Alias(tag, identity)))
      }

      override fun onError(tag: String, error: Throwable) = errorReporter.report("Alias provider $tag failed", error)
    }
    aliasProviders.forEach { it.attach(aliasListener) }

    // A fetched configuration is stored for the next start before it is pushed out, so the next
    // launch begins from it rather than from the defaults.
    disposables.add(api.configuration().subscribeOn(Schedulers.io())
      .subscribe({ configurationPreference.store(it); configurationSubject.onNext(it) },
        { logger.e(it) { "Could not fetch configuration" } }))
    // Each new configuration restarts the debounce with its own eventDebounceInSeconds. Publishing
    // runs on io once the unpublished-events flag has stayed unchanged for that many seconds and
    // is true; for example, with 5 seconds, events tracked in a quick burst go out together 5
    // seconds after the last one.
    disposables.add(configurationSubject
      .switchMap { config ->
        events.hasUnpublishedEvents().debounce(config.eventDebounceInSeconds, TimeUnit.SECONDS, Schedulers.computation())
      }
      .filter { it }
      .observeOn(Schedulers.io())
      .subscribe({ publishEvents() }, { errorReporter.report("Event publishing stopped", it) }))
    // Stored events reach the script in debounced batches; a new user starts with no events.
    disposables.add(eventStream.events
      .observeOn(engineScheduler)
      .subscribe({ processEvents(it) }, { errorReporter.report("Event processing stopped", it) }))
    disposables.add(UserIdMonitor(userIdProvider, events).monitor()
      .subscribe({}, { errorReporter.report("User id monitor stopped", it) }))
    disposables.add(thirdPartyData.process()
      .subscribe({}, { errorReporter.report("Third-party data stopped", it) }))
    disposables.add(thirdPartyData.thirdPartyDataObservable()
      .doOnNext { currentThirdPartyData = it }
      .observeOn(engineScheduler)
      .subscribe({ updateEngineData() }, { errorReporter.report("Could not update engine data", it) }))
    // The engine runs from the first configuration that starts it until memory is trimmed to one
    // of the configured levels, and starts again with the next activity.
    disposables.add(applicationState.monitor().subscribe({}, { errorReporter.report("Application state", it) }))
    // Memory monitoring and activity callbacks need an Application; when the application context
    // is of another type, neither is set up.
    val application = context.applicationContext as? Application
    if (application != null) {
      disposables.add(MemoryMonitor(application, applicationState).monitor().subscribe())
      application.registerActivityLifecycleCallbacks(activityCallbacks)
    }
  }


  /**
   * Starts the engine for the current user unless it runs; closing the result stops it and frees
   * its script.
   */
  private fun startEngineWork(): Closeable = synchronized(this) {
    // An existing run is returned as it is, so repeated starts share one engine until its
    // Closeable is closed.
    running ?: run {
      val work = CompositeDisposable()
      // The kind of engine is chosen once per start, so a change in the configured chance takes
      // effect at the next start.
      val stateSync = usesStateSync()
      val started: Closeable
      if (stateSync) {
        val stateEngine = RhinoStateSyncEngine(moshi, engineFactory, errorReporter, logger, 0)
        // Segments computed for a user other than the current one are dropped, so results that
        // were still in flight when setIdentity switched users are never published.
        work.add(stateEngine.querySegmentsObservable()
          .filter { (userId, _) -> userId == currentUserId() }
          .subscribe { (_, segments) -> publishSegments(segments) })
        work.add(startStateSyncEngine(stateEngine, currentUserId()))
        started = stateEngine
      } else {
        val eventEngine = RhinoEventSyncEngine(moshi, engineFactory, errorReporter, logger)
        work.add(eventEngine.querySegmentsObservable()
          .filter { (userId, _) -> userId == currentUserId() }
          .subscribe { (_, segments) -> publishSegments(segments) })
        work.add(startEngine(eventEngine, currentUserId()))
        started = eventEngine
      }
      // Closing disposes the loads and subscriptions and clears engine and running under the lock.
      // The engine itself is then closed on the engine's scheduler, so work already queued there
      // runs before the close.
      Closeable {
        synchronized(this) {
          work.dispose()
          engine = null
          running = null
        }
        engineScheduler.scheduleDirect { started.close() }
      }.also { running = it }
    }
  }

  /**
   * The engine is running, with the script loaded.
   */
  fun isEngineRunning(): Boolean = engine != null

  /**
   * Whether this install runs the state sync engine: its chance, drawn once (0 to 99), is below
   * the workspace's stateSyncChance.
   */
  private fun usesStateSync(): Boolean {
    // The install's chance is drawn once from 0 to 99 and stored. With a stored chance of 37, for
    // example, a stateSyncChance of 50 selects the state-sync engine, and 37 or less selects the
    // event engine; a stateSyncChance of 0 never selects it.
    val chance = stateSyncChancePreference.get() ?: Random.nextInt(100).also(stateSyncChancePreference::store)
    return chance < configurationSubject.value!!.stateSyncChance
  }

  /**
   * Loads the state sync script and starts it for the user with the segments the server holds;
   * the user's stored events are run through it.
   */
  private fun startStateSyncEngine(target: RhinoStateSyncEngine, userId: String) =
    withSegments(api.stateSyncScript(), userId)
      .subscribe({ (script, segments) ->
        scriptSubject.onNext(script)
        target.create(script)
        // The script is started with the session current at load time, the latest third-party data
        // and the server's segments.
        target.start(userId, sessions.current.sessionId, currentThirdPartyData, segments.toSet(), LookalikeData())
        // The user's stored events are replayed once after start, and an empty history makes no
        // call.
        val stored = events.eventsOfUser(userId)
        val history = stored.map(EventMapper::mapToEvent)
        if (history.isNotEmpty()) target.processEvents(history)
        // Every replayed event is marked processed, so processEvents skips these events when the
        // debounced stream delivers them again.
        events.markProcessed(stored.map { it.id })
        // Setting engine last means processEvents and updateEngineData only reach a script that
        // has been created and started. The state-sync updateSession takes no history, so the list
        // is ignored here.
        engine = object : LoadedEngine {
          override fun processEvents(events: List<Event>) = target.processEvents(events)
          override fun updateSession(userId: String, sessionId: String, history: List<Event>) =
            target.updateSession(userId, sessionId)
          override fun updateData(userId: String, thirdParty: Map<String, List<String>>, segments: Set<String>) =
            target.updateData(userId, thirdParty, LookalikeData(), segments)
        }
        logger.d { "State sync script loaded for $userId" }
      }, { errorReporter.report("Could not load the state sync script", it) })

  /**
   * Loads the workspace's script with the user's stored events and the segments the server holds
   * for the user.
   */
  private fun startEngine(target: RhinoEventSyncEngine, userId: String) =
    withSegments(api.script(), userId)
      .subscribe({ (script, segments) ->
        scriptSubject.onNext(script)
        // Events with a permutiveId and those without are passed as separate lists, both mapped to
        // engine events.
        val history = events.eventsOfUser(userId)
        target.updateScript(
          userId,
          sessions.current.sessionId,
          script,
          emptyMap(),
          history.filter { it.permutiveId != null }.map(EventMapper::mapToEvent),
          history.filter { it.permutiveId == null }.map(EventMapper::mapToEvent),
          currentThirdPartyData,
          segments.toSet(),
          LookalikeData(),
          configurationSubject.value!!.eventsBatchSizeLimit
        )
        // Every event loaded as history is marked processed, so the debounced stream does not feed
        // them in a second time.
        events.markProcessed(history.map { it.id })
        engine = object : LoadedEngine {
          override fun processEvents(events: List<Event>) = target.processEvents(events)
          override fun updateSession(userId: String, sessionId: String, history: List<Event>) =
            target.updateSession(userId, sessionId, history)
          override fun updateData(userId: String, thirdParty: Map<String, List<String>>, segments: Set<String>) =
            target.updateData(userId, thirdParty, LookalikeData(), segments)
        }
        logger.d { "Script loaded for $userId" }
      }, { errorReporter.report("Could not load the script", it) })

  /**
   * The script that [script] fetches, with the segments the server holds for the user (none when
   * that call fails), handed on on the engine's scheduler.
   */
  private fun withSegments(script: Single<String>, userId: String) =
    Single.zip(
      script.subscribeOn(Schedulers.io()),
      api.segments(userId).subscribeOn(Schedulers.io()).onErrorReturnItem(emptyList())
    ) { text, segments -> text to segments }
      .observeOn(engineScheduler)

  /**
   * This does nothing while no engine is loaded. Segments are handed over as strings, so 12
   * becomes "12".
   */
  private fun updateEngineData() {
    engine?.updateData(currentUserId(), currentThirdPartyData,
      segmentsSubject.value.orEmpty().map { it.toString() }.toSet())
  }

  private fun publishSegments(segments: List<Int>) {
    // Storing before emitting means that a subscriber reading the preference on emission already
    // sees the new list.
    segmentsPreference.store(segments)
    segmentsSubject.onNext(segments)
  }

  /**
   * Runs a batch of the current user's events through the loaded script; while no script is
   * loaded they stay unprocessed, and reach it with the user's history when it loads.
   */
  private fun processEvents(batch: List<EventEntity>) {
    // With no engine loaded, nothing is marked processed here, so these events reach the script as
    // history when it loads.
    val current = engine ?: return
    val userId = currentUserId()
    // Other users' events and events already replayed as history are skipped.
    val fresh = batch.filter { it.userId == userId && !events.isProcessed(it.id) }
    if (fresh.isNotEmpty()) current.processEvents(fresh.map(EventMapper::mapToEvent))
    // The whole batch is marked processed, other users' events included. An id of 0, which
    // trackEvent gives to edge-only entities before any insert, is left out.
    events.markProcessed(batch.map { it.id }.filter { it != 0L })
  }

  private fun publishEvents() {
    // This runs on the io scheduler and blocks on the API call; an empty queue returns at once
    // without any request.
    val pending = events.unpublishedEvents()
    if (pending.isEmpty()) return
    try {
      val ids = api.publishEvents(pending.map(::eventBody)).blockingGet()
      // Local ids are paired in order with the ids the server returns; for example, local ids 4
      // and 5 with server ids "a" and "b" map 4 to "a" and 5 to "b". On failure the events stay
      // unpublished.
      events.markPublished(pending.map { it.id }.zip(ids).toMap())
    } catch (e: Exception) {
      logger.e(e) { "Could not publish ${pending.size} events" }
    }
  }

  /**
   * The event's time is taken through EventMapper, so the body carries the same time value the
   * script receives.
   */
  private fun eventBody(event: EventEntity): Map<String, Any?> = mapOf(
    "user_id" to event.userId,
    "name" to event.name,
    "time" to EventMapper.mapToEvent(event).time,
    "session_id" to event.sessionId,
    "view_id" to event.visitId,
    "segments" to event.segments,
    "properties" to event.properties
  )

  /**
   * A new session starts when the user was inactive for longer than the configured session length.
   */
  private fun touchSession() {
    // This does nothing unless touch reports that a new session has started.
    if (sessions.touch()) {
      val (userId, sessionId) = sessions.current
      // The history is read before the engine check; with no engine loaded the new session is not
      // sent, because the script picks up the current session when it loads.
      val history = events.eventsOfUser(userId).map(EventMapper::mapToEvent)
      val current = engine ?: return
      Single.fromCallable { current.updateSession(userId, sessionId, history) }
        .subscribeOn(engineScheduler)
        .subscribe({}, { errorReporter.report("Could not start the session", it) })
    }
  }

  private fun trackEvent(name: String, properties: EventProperties?, clientInfo: ClientInfo, viewId: String, type: EventType) {
    // The session is touched first, so an event after a long pause is recorded under the new
    // session id.
    touchSession()
    val (userId, session) = sessions.current
    enrich(properties, clientInfo)
      .subscribe({ enriched ->
        val entity = EventEntity(0L, userId, name, Date(clock()), session, viewId, segmentsSubject.value.orEmpty(), enriched)
        // Only server-side events are stored, and so published and streamed from the store. Every
        // other type goes to the debounced stream alone and reaches only the script.
        if (type == EventType.SERVER_SIDE) events.insert(entity) else eventStream.trackEdgeOnlyEvent(entity)
      }, { errorReporter.report("Could not track event $name", it) })
  }

  /**
   * Replaces the geo and ISP markers with the user's information and adds the page's client info.
   */
  private fun enrich(properties: EventProperties?, clientInfo: ClientInfo): Single<Map<String, Any?>> {
    val map = properties?.toMap().orEmpty()
    val needsGeo = containsMarker(map)
    // The geo lookup is made only when a marker appears somewhere in the properties; otherwise
    // empty information is used and no request is sent.
    val geo = if (needsGeo) geoInformation else Single.just(GeoIspInformation(null, null))
    // The client map is added under the "client" key after the markers are replaced, so it
    // overwrites any property of that name.
    return geo.map { info ->
      replaceMarkers(map, info) + ("client" to mapOf(
        "url" to clientInfo.url, "referrer" to clientInfo.referrer, "type" to clientInfo.type,
        "user_agent" to clientInfo.userAgent, "title" to clientInfo.title, "domain" to clientInfo.domain
      ))
    }
  }

  /**
   * The search covers nested maps and lists at any depth, and a map's keys are never searched.
   */
  private fun containsMarker(value: Any?): Boolean = when (value) {
    EventProperties.GEO_INFO, EventProperties.ISP_INFO -> true
    is Map<*, *> -> value.values.any(::containsMarker)
    is List<*> -> value.any(::containsMarker)
    else -> false
  }

  /**
   * Each list item is wrapped in a one-entry map under the key "" so the same replacement applies
   * to it, and is then read back out; for example, [GEO_INFO, 3] becomes [info.geo, 3].
   */
  @Suppress("UNCHECKED_CAST")
  private fun replaceMarkers(map: Map<String, Any?>, info: GeoIspInformation): Map<String, Any?> =
    map.mapValues { (_, value) ->
      when (value) {
        EventProperties.GEO_INFO -> info.geo
        EventProperties.ISP_INFO -> info.isp
        is Map<*, *> -> replaceMarkers(value as Map<String, Any?>, info)
        is List<*> -> value.map { item -> replaceMarkers(mapOf("" to item), info)[""] }
        else -> value
      }
    }

  fun currentUserId(): String = sessions.current.userId

  fun sessionId(): String = sessions.current.sessionId

  fun viewId(): String? = viewId

  fun workspaceId(): String = workspaceId.toString()

  fun logger(): Logger = logger

  /**
   * The user's segments as the script computed them last (or as stored from the last run).
   */
  fun getCurrentSegments(): List<Int> = segmentsSubject.value.orEmpty()

  /**
   * Reactions by key: the "dfp" key holds the segments for ad requests.
   */
  fun getCurrentReactions(): Map<String, List<Int>> = mapOf("dfp" to getCurrentSegments())

  /**
   * The time is logged only when the block returns; if it throws, the exception propagates and
   * nothing is logged.
   */
  fun <T> trackApiCall(apiFunction: ApiFunction, block: () -> T): T {
    val start = clock()
    return block().also { logger.d { "${apiFunction.value} took ${clock() - start} ms" } }
  }

  fun setDeveloperMode(developerMode: Boolean) {
    logger.enabled = developerMode
  }

  fun track(eventName: String, properties: EventProperties? = null) {
    // The event is tagged with the last opened view id, or "" when no page or video has been
    // opened.
    eventTracker.track(eventName, properties, pageMetadata(null, null, null).clientInfo(), viewId ?: "", EventType.SERVER_SIDE)
  }

  /**
   * Opens a pageview: sends the Pageview event now, engagement events while it is open and the
   * completion event when the returned tracker is closed.
   */
  fun trackPage(properties: EventProperties, title: String?, url: Uri?, referrer: Uri?): PlaybackTracker =
    trackApiCall(ApiFunction.TRACK_PAGE) {
      // A new random view id becomes the current one, so events tracked from now on belong to this
      // page.
      val id = UUID.randomUUID().toString()
      viewId = id
      val metadata = pageMetadata(title, url, referrer)
      LockedPageviewTracker(
        viewId = id,
        metadata = metadata,
        clientInfoProvider = metadata,
        title = title,
        url = url,
        referrer = referrer,
        eventTracker = eventTracker,
        configProvider = configProvider,
        properties = properties,
        clock = clock
      )
    }

  /**
   * Opens a video view of [duration] milliseconds (0 when unknown): VideoView now, VideoEngagement
   * events while it plays (when CTV engagement is enabled) and VideoCompletion, with the furthest
   * position reached as completion, when it is stopped.
   */
  internal fun createVideoTracker(
    duration: Long,
    properties: EventProperties,
    title: String?,
    url: Uri?,
    referrer: Uri?
  ): Player {
    val id = UUID.randomUUID().toString()
    viewId = id
    val metadata = pageMetadata(title, url, referrer)
    // The user and session are taken once here, so the tracker keeps them even if the session
    // later changes.
    val (userId, sessionId) = sessions.current
    return VideoPlaybackTracker(
      viewId = ViewId(id),
      pageview = object : PageviewBuilder {
        // The builder writes straight into the shared metadata, which is also the tracker's client
        // info provider, so updates show up in the client info of later events.
        override fun setViewId(viewId: ViewId) { metadata.viewId = viewId.s }
        override fun setTitle(title: String?) { metadata.title = title }
        override fun setUrl(url: Uri?) { metadata.url = url }
        override fun setReferrer(referrer: Uri?) { metadata.referrer = referrer }
      },
      clientInfoProvider = metadata,
      title = title,
      url = url,
      referrer = referrer,
      eventTracker = eventTracker,
      configProvider = configProvider,
      properties = properties,
      userId = userId,
      sessionId = sessionId,
      pageviewId = id,
      initialDuration = duration,
      clock = clock,
      trackerFactory = { enabled, _, _, _, clientInfo, tracker, interval, view, props, time ->
        PageviewSessionImpl(enabled, "VideoView", "VideoEngagement", "VideoCompletion", clientInfo, tracker, interval, view, props, time)
      }
    )
  }

  /**
   * The page metadata uses the package name as its domain-side identity and the type "app", and
   * the user agent is read lazily.
   */
  private fun pageMetadata(title: String?, url: Uri?, referrer: Uri?) =
    PageMetadata(context.packageName, "app", userAgentProvider::getUserAgent).also {
      it.title = title
      it.url = url
      it.referrer = referrer
    }

  /**
   * Sets the user's aliases. When the server says they belong to another user, that user becomes
   * the current one and the engine reloads for them.
   */
  fun setIdentity(aliases: List<Alias>) {
    // Aliases are stored locally before the server call, so they are kept even when identify
    // fails.
    aliasDao.insertAll(aliases.map { AliasEntity(it.tag, it.identity, it.priority) })
    // The current user id is captured before the call so that the server's answer can be compared
    // with the user who sent it.
    val previous = currentUserId()
    disposables.add(api.identify(previous, aliases).subscribeOn(Schedulers.io())
      .subscribe({ userId ->
        if (userId != previous) {
          userIdPreference.store(userId)
          sessions.changeUser(userId)
          // The old user's segments are cleared at once, so they are never reported for the new
          // user.
          segmentsSubject.onNext(emptyList())
          restartEngine()
        }
      }, { logger.e(it) { "Could not identify the user" } }))
  }

  /**
   * Reloads a running engine for the current user.
   */
  private fun restartEngine() {
    // Only a running engine is closed and then started again through trackActivity, the same call
    // a resumed activity makes; a stopped engine stays stopped.
    val wasRunning = synchronized(this) { running }?.also { it.close() } != null
    if (wasRunning) applicationState.trackActivity()
  }

  fun setIdentity(identity: String) = setIdentity(listOf(Alias("default", identity)))

  override fun close() {
    // Disposing stops configuration, publishing, event processing and identify subscriptions; the
    // engine's own work is owned by the state tracker.
    disposables.dispose()
    (context.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(activityCallbacks)
    applicationState.close()
  }

  private companion object {
    /**
     * This is the Moshi type for a Pair of a Map from String to String and a Map from String to a
     * List of String, used to store third-party data.
     */
    val THIRD_PARTY_DATA_TYPE = Types.newParameterizedType(
      Pair::class.java,
      Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
      Types.newParameterizedType(Map::class.java, String::class.java,
        Types.newParameterizedType(List::class.java, String::class.java))
    )
  }

  class Builder {
    private var context: Context? = null
    private var workspaceId: UUID? = null
    private var apiKey: UUID? = null
    private val aliasProviders = ArrayList<AliasProvider>()

    /**
     * The application context is kept when there is one, so that no activity is held; otherwise
     * the given context is used.
     */
    fun context(context: Context) = apply { this.context = context.applicationContext ?: context }
    fun workspaceId(workspaceId: UUID) = apply { this.workspaceId = workspaceId }
    fun apiKey(apiKey: UUID) = apply { this.apiKey = apiKey }
    fun aliasProvider(provider: AliasProvider) = apply { aliasProviders.add(provider) }

    /**
     * Without alias providers, the advertising id is the user's alias.
     */
    fun build(): Welredor {
      val ctx = checkNotNull(context) { "context is required" }
      // An empty provider list is replaced by the advertising-id provider, while any added
      // provider replaces it entirely.
      val providers = aliasProviders.ifEmpty { listOf(AaidAliasProvider(ctx)) }
      // A missing context, workspace id or API key throws IllegalStateException with the message
      // given.
      return Welredor(ctx, checkNotNull(workspaceId) { "workspaceId is required" },
        checkNotNull(apiKey) { "apiKey is required" }, providers, System::currentTimeMillis)
    }
  }

  /**
   * The engine's key-value store in the app's shared preferences; a missing key reads as "".
   */
  private class PreferencesStore(context: Context) : KeyValueStore {
    private val preferences = context.getSharedPreferences("welredor", Context.MODE_PRIVATE)
    /**
     * apply() writes asynchronously, so store returns before the value is on disk.
     */
    override fun store(key: String, jsonData: String) = preferences.edit().putString(key, jsonData).apply()
    /**
     * A missing key reads as "", which callers such as the user-id setup treat as absent.
     */
    override fun get(key: String): String = preferences.getString(key, null).orEmpty()
    override fun version(): Int = BuildConfig.SDK_VERSION
    override fun clear() = preferences.edit().clear().apply()
  }
}
