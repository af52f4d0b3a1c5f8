package com.welredor.android.event

import engine.SessionIdProvider
import engine.UserIdAndSessionId
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.UUID

/**
 * The current user and session. A session starts with each user and again when [touch] finds the
 * user inactive for longer than the session length.
 */
internal class SessionIdProviderImpl(
  userId: String,
  private val clock: () -> Long,
  private val sessionLengthMillis: () -> Long
) : SessionIdProvider {
  private val subject = BehaviorSubject.createDefault(UserIdAndSessionId(userId, newId()))
  private var lastActivity = clock()

  override fun sessionIdObservable(): Observable<UserIdAndSessionId> = subject.distinctUntilChanged()

  val current: UserIdAndSessionId get() = subject.value!!

  /**
   * Records activity now; returns true when it started a new session.
   */
  @Synchronized
  fun touch(): Boolean {
    val now = clock()
    // A gap equal to the session length still counts as active. For example, with a length of
    // 1,800,000 and last activity at 0, a touch at 1,800,000 keeps the session; at 1,800,001 a new
    // one starts.
    val expired = now - lastActivity > sessionLengthMillis()
    lastActivity = now
    // The user stays the same; only the session id is renewed.
    if (expired) subject.onNext(current.copy(sessionId = newId()))
    return expired
  }

  @Synchronized
  fun changeUser(userId: String) {
    lastActivity = clock()
    subject.onNext(UserIdAndSessionId(userId, newId()))
  }

  private fun newId() = UUID.randomUUID().toString()
}
