package user

import io.reactivex.Observable

/**
 * The current user's id, and each change of it.
 */
interface UserIdProvider {
  /**
   * Emits ids as strings; the implementation decides what a new subscriber sees first.
   */
  fun userIdObservable(): Observable<String>
}
