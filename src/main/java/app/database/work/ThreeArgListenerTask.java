/*
 * Defers one of three listener calls, picked by mode, casting x, y and z in run(): report SQL with
 * a caller-supplied argument list, report a DRM session manager error, or report a downstream
 * format change. Modes other than 0 and 1 take the last.
 */
package app.database.work;

import java.util.List;

import mediadata.MediaLoadData;

public final class ThreeArgListenerTask implements Runnable {
    public final int mode;
    public final Object x;
    public final Object y;
    public final Object z;

    public ThreeArgListenerTask(Object a, Object b, Object c, int m) {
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
                String sql = (String) y;
                List<Object> bindArgs = (List<Object>) z;
                // The list is passed through as given, so changes made to it before the task runs
                // are reported too.
                db.b.onQuery(sql, bindArgs);
                break;
            case 1:
                com.google.android.exoplayer2.drm.a_2.a_3 detErrListener = (com.google.android.exoplayer2.drm.a_2.a_3) x;
                com.google.android.exoplayer2.drm.a_2 listener = (com.google.android.exoplayer2.drm.a_2) y;
                java.lang.Exception error = (java.lang.Exception) z;
                // The window index and period id come from the dispatcher in x; the listener in y
                // only receives them.
                listener.onDrmSessionManagerError(detErrListener.windowIndex, detErrListener.mediaPeriodId, error);
                break;
            default:
                com.google.android.exoplayer2.source.k_2.a_2 eventDispatcher = (com.google.android.exoplayer2.source.k_2.a_2) x;
                com.google.android.exoplayer2.source.k_2 sourceListener = (com.google.android.exoplayer2.source.k_2) y;
                MediaLoadData format = (MediaLoadData) z;
                sourceListener.onDownstreamFormatChanged(eventDispatcher.windowIndex, eventDispatcher.mediaPeriodId, format);
                break;
        }
    }
}
