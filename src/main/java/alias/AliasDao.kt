package alias

import com.welredor.android.identify.db.model.AliasEntity
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject

/**
 * The aliases of the current user, one per tag; emits the whole list on each change.
 */
class AliasDao {
  /**
   * Starts with an empty list, so a new subscriber always gets a list at once.
   */
  private val subject = BehaviorSubject.createDefault(emptyList<AliasEntity>())

  fun aliases(): Flowable<List<AliasEntity>> = subject.toFlowable(BackpressureStrategy.LATEST)

  @Synchronized
  fun insertAll(aliases: List<AliasEntity>) {
    val tags = aliases.map { it.tag }.toSet()
    // Aliases whose tag comes in are replaced; the incoming ones are appended at the end.
    // Synchronized so concurrent changes are not lost.
    subject.onNext(subject.value.orEmpty().filter { it.tag !in tags } + aliases)
  }

  @Synchronized
  fun delete(tag: String) {
    subject.onNext(subject.value.orEmpty().filter { it.tag != tag })
  }

  fun current(): List<AliasEntity> = subject.value.orEmpty()
}
