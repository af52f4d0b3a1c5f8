/*
 * Tracks analytics sessions across app runs: each instance starts a session with a random id and
 * its creation time, then swaps it into shared preferences so that the session saved by the last
 * run becomes previousSession, stopped at the new session's start. A stop event exists only when
 * such a session was found, and with no application context nothing is read or saved.
 */
package ads.session

import android.content.Context
import android.content.SharedPreferences
import com.ad.core.AdSDK
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.extension.toIso8601
import com.obleno.core.analytics.internal.model.request.Session
import java.util.Date
import java.util.UUID

internal class SessionManager {
    companion object {
        const val EVENT_SESSION_START = "_session.start"
        const val EVENT_SESSION_STOP = "_session.stop"
    }

    private val currentSession = Session(id = UUID.randomUUID().toString(), startTimestamp = Date().toIso8601())

    internal var previousSession: Session? = null

    /**
     * Runs after currentSession is set, since initializers run in declaration order, and
     * restorePreviousSession reads it.
     */
    init {
        restorePreviousSession()
    }

    // Loads the session stored by the last run and stores the current one in its place.
    fun restorePreviousSession() {
        AdSDK.applicationContext?.let {
            val sharedPref: SharedPreferences = it.getSharedPreferences("session_shared_prefs", Context.MODE_PRIVATE)
            sharedPref.getString("previous_session_id", null)?.let { previousSessionId ->
                previousSession = Session(
                    id = previousSessionId,
                    startTimestamp = sharedPref.getString("previous_session_timestamp", ""),
                    stopTimestamp = currentSession.startTimestamp
                )
            }
            // These writes must follow the read above, or the current session would be read back
            // as the previous one.
            sharedPref.edit().putString("previous_session_id", currentSession.id).apply()
            sharedPref.edit().putString("previous_session_timestamp", currentSession.startTimestamp).apply()
        }
    }

    internal fun getStartEvent(): AnalyticsEvent =
      AnalyticsEvent(EVENT_SESSION_START, "session", AnalyticsCollector.Level.INFO, mapOf())

    internal fun getStopSessionEvent(): AnalyticsEvent? = previousSession?.let { s ->
        AnalyticsEvent(EVENT_SESSION_STOP, "session", AnalyticsCollector.Level.INFO,
            mapOf(
                "startTimestamp" to s.startTimestamp.orEmpty(),
                "stopTimestamp" to currentSession.startTimestamp.orEmpty(),
                "sessionId" to s.id
            )
        )
    }

    fun getCurrentSession(): Session = currentSession

}
