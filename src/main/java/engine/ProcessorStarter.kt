/*
 * Contract that begins processing an event stream with the dao, returning a Disposable for the
 * caller to hold.
 */
package engine

import app.events.EventDao
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

internal interface ProcessorStarter {
    fun start(events: Observable<List<EventEntity>>, eventDao: EventDao): Disposable
}
