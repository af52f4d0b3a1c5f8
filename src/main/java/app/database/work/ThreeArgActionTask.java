/*
 * Defers one of three calls, picked by mode, with three operands cast in run(): report SQL with
 * its bound arguments, publish a media period queue, or report an ad prepare error. Any mode other
 * than 0 and 1 takes the last.
 */
package app.database.work;

import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.common.collect.ImmutableList;

import playercore.MediaPeriodQueue;
import sqlite.SqlQuery;

public final class ThreeArgActionTask implements Runnable {
    public final int mode;
    public final Object x;
    public final Object y;
    public final Object z;

    public ThreeArgActionTask(Object a, Object b, Object c, int m) {
        this.mode = m;
        this.x = a;
        this.y = b;
        this.z = c;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                androidx.room.f_2 db = (androidx.room.f_2) x;
                SqlQuery statement = (SqlQuery) y;
                StatementBinder binder = (StatementBinder) z;
                db.b.onQuery(statement.getSql(), binder.bindings);
                break;
            case 1:
                MediaPeriodQueue queue = (MediaPeriodQueue) x;
                ImmutableList.Builder builder1 = (ImmutableList.Builder) y;
                com.google.android.exoplayer2.source.j_2.a_2 id = (com.google.android.exoplayer2.source.j_2.a_2) z;
                // The list is built from the builder only when the task runs, so entries added
                // before then are included.
                queue.queueListener.updateMediaPeriodQueueInfo(builder1.build(), id);
                break;
            default:
                AdsMediaSource.b_2 adsOuter = (AdsMediaSource.b_2) x;
                com.google.android.exoplayer2.source.j_2.a_2 mediaPeriodId = (com.google.android.exoplayer2.source.j_2.a_2) y;
                java.io.IOException error = (java.io.IOException) z;
                // The failing ad is located by the ad group index and ad index carried in the
                // period id.
                adsOuter.this$0.l.handlePrepareError(mediaPeriodId.adGroupIndex, mediaPeriodId.adIndexInAdGroup, error);
                break;
        }
    }
}
