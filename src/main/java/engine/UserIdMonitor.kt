package engine

import app.events.EventDao
import com.welredor.android.common.pairWithPrevious
import io.reactivex.Completable
import rx.schedulers.Schedulers
import user.UserIdProvider

internal class UserIdMonitor(
    private val userIdStorage: UserIdProvider,
    private val eventDao: EventDao
) {
    /**
     * Each id is paired with the previous one. The first emission has no previous id, so nothing
     * is cleared. Elements are dropped, so subscribers only see completion or error.
     */
    internal fun monitor(): Completable = userIdStorage.userIdObservable()
        .pairWithPrevious()
        .doOnNext { clearIfUserChanged(it) }
        .subscribeOn(Schedulers.io())
        .ignoreElements()

    // Clears the stored events when a previous user id exists and differs from the current one
    private fun clearIfUserChanged(users: Pair<String?, String>) {
        if (users.first != null && users.second != users.first) clearSessionsAndEvents()
    }

    private fun clearSessionsAndEvents() {
        eventDao.clear()
    }
}
