package relay

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

/**
 * Holds the latest value and hands it, then each new one, to its subscribers; it never ends or
 * fails.
 */
class DataRelay<T : Any> private constructor() : Consumer<T> {
  /**
   * Serialized so that accept may be called from several threads. BehaviorSubject gives each new
   * subscriber the latest value first.
   */
  private val subject = BehaviorSubject.create<T>().toSerialized()

  override fun accept(t: T) = subject.onNext(t)

  /**
   * hide keeps subscribers from casting back to the subject.
   */
  fun hide(): Observable<T> = subject.hide()

  companion object {
    @JvmStatic
    fun <T : Any> create(): DataRelay<T> = DataRelay()
  }
}
