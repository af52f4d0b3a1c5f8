/*
 * Groups callbacks for media playback, crash reporting and a SQLite event store into one class,
 * whose final kind field picks the branch in each method that switches. The apply branches work on
 * a store with events and transport_contexts tables: they list the contexts that have events,
 * clear both tables, read a single long from a cursor, and turn a crash report into UTF-8 JSON
 * bytes. Other methods score media codecs by name, create extractors and a playlist tracker, look
 * up the installer package, ease animations, read JSON through vg.a_2, and forward seek and
 * DRM-acquired notifications. Nothing is stored besides kind, so each constant can be reused
 * freely.
 */
package app.dispatch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.JsonReader;

import ca.m_2;
import ca.n_2;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.upstream.j_2;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Pattern;

import la.w_2;

import ng.t_2;

import p9.q_2;

import t9.j0_2;

public final class TaskDispatcher implements 
    AnimationInterpolator, 
    y0.a_2, 
    com.google.android.material.tabs.c_2.b_2, 
    q_2.b_2, 
    t9.e_2.b_2, 
    vb.g_2, 
    n_2, 
    MediaCodecUtil.f_2, 
    HlsPlaylistTracker.a_2, 
    vh.h_2.a_2, 
    mh.a_2.a_3, 
    vg.a_2.a_3, 
    d9.d_2 {

    public static final TaskDispatcher TYPE_0 = new TaskDispatcher(0);
    public static final TaskDispatcher TYPE_1 = new TaskDispatcher(1);
    public static final TaskDispatcher TYPE_2 = new TaskDispatcher(2);
    public static final TaskDispatcher TYPE_3 = new TaskDispatcher(3);
    public static final TaskDispatcher TYPE_4 = new TaskDispatcher(4);
    public static final TaskDispatcher TYPE_5 = new TaskDispatcher(5);
    public static final TaskDispatcher TYPE_6 = new TaskDispatcher(6);
    public static final TaskDispatcher TYPE_7 = new TaskDispatcher(7);
    public static final TaskDispatcher TYPE_9 = new TaskDispatcher(9);
    public static final TaskDispatcher TYPE_10 = new TaskDispatcher(10);
    public static final TaskDispatcher TYPE_11 = new TaskDispatcher(11);
    public static final TaskDispatcher TYPE_12 = new TaskDispatcher(12);
    public static final TaskDispatcher TYPE_13 = new TaskDispatcher(13);
    public static final TaskDispatcher TYPE_14 = new TaskDispatcher(14);
    public static final TaskDispatcher TYPE_15 = new TaskDispatcher(15);
    public static final TaskDispatcher TYPE_16 = new TaskDispatcher(16);
    public static final TaskDispatcher TYPE_17 = new TaskDispatcher(17);
    public static final TaskDispatcher TYPE_18 = new TaskDispatcher(18);
    public static final TaskDispatcher TYPE_21 = new TaskDispatcher(21);

    /**
     * Fixed at construction, and kinds with no case in a method fall to that method's default.
     */
    public final int kind;

    public TaskDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 1:
                f3.b_2 database = (f3.b_2) obj;
                return null;
            case 2:
                ((f3.f_2) obj).execute();
                return null;
            case 4:
                SQLiteDatabase sqliteDatabase = (SQLiteDatabase) obj;
                d9.b_2 encoding = q_2.f;
                // The join returns only contexts referenced by at least one event, and DISTINCT
                // collapses a context with many events into one row. q_2.f then turns the cursor
                // into results using CursorDispatcher.READ_CONTEXTS.
                return q_2.f(sqliteDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), CursorDispatcher.READ_CONTEXTS);
            case 5:
                SQLiteDatabase sqliteDatabase2 = (SQLiteDatabase) obj;
                d9.b_2 encoding2 = q_2.f;
                String[] strArr = new String[0];
                // A null where clause deletes every row, so both tables end up empty. Events are
                // cleared before transport_contexts.
                sqliteDatabase2.delete("events", null, strArr);
                sqliteDatabase2.delete("transport_contexts", null, strArr);
                return null;
            case 6:
                Cursor cursor = (Cursor) obj;
                d9.b_2 encoding3 = q_2.f;
                // Reads column 0 of the next row as a Long, or returns null when no row is left.
                // TypedDispatcher kind 8 returns 0 in that case instead.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
            default:
                // The default branch serializes the report with yg.a_2.c and encodes the JSON text
                // as UTF-8 bytes.
                CrashlyticsReport crashlyticsReport = (CrashlyticsReport) obj;
                return yg.a_2.c.reportToJson(crashlyticsReport).getBytes(Charset.forName("UTF-8"));
        }
    }

    @Override
    public int b(Object obj) {
        com.google.android.exoplayer2.mediacodec.a_2 codecInfo = (com.google.android.exoplayer2.mediacodec.a_2) obj;
        Pattern pattern = MediaCodecUtil.a;
        return codecInfo.name.startsWith("OMX.google") ? 1 : 0;
    }

    @Override
    public ca.i_2[] createExtractors() {
        switch (this.kind) {
            case 11:
                return new ca.i_2[]{new ea.b_2()};
            case 12:
                return new ca.i_2[]{new ha.d_2()};
            case 13:
                return new ca.i_2[]{new la.a_2()};
            default:
                return new ca.i_2[]{new w_2()};
        }
    }

    @Override
    public String extract(Object obj) {
        Context context = (Context) obj;
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
    }

    @Override
    public float getInterpolation(float f) {
        // Evaluates the curve registered under "anticipate" at progress f, repeating the lookup on
        // every call.
        return (float) i1.d_2.getInterpolator("anticipate").get(f);
    }
    @Override
    public Object a(JsonReader jsonReader) throws IOException {
        switch (this.kind) {
            case 19:
                return vg.a_2.e(jsonReader);
            default:
                return vg.a_2.a(jsonReader);
        }
    }

    @Override
    public void accept(Object obj) {
        ((com.google.android.exoplayer2.drm.a_2.a_3) obj).drmSessionAcquired();
    }

    @Override
    public ca.i_2[] createExtractors(Uri uri, Map map) {
        switch (this.kind) {
            case 11:
                return m_2.a(this, uri, map);
            case 12:
                return m_2.a(this, uri, map);
            case 13:
                return m_2.a(this, uri, map);
            default:
                return m_2.a(this, uri, map);
        }
    }

    @Override
    public HlsPlaylistTracker createTracker(cb.f_2 dataSourceFactory, j_2 errorPolicy, eb.d_2 parserFactory) {
        return new com.google.android.exoplayer2.source.hls.playlist.a_2(dataSourceFactory, errorPolicy, parserFactory);
    }

    @Override
    public void handle(mh.b_2 event) {
        int value = t_2.c;
    }

    @Override
    public void invokeListener(j0_2.c_2 listener) {
        switch (this.kind) {
            case 7:
                listener.onSeekProcessed();
                return;
            case 9:
                listener.onSeekProcessed();
                return;
            default:
                listener.onSeekProcessed();
                return;
        }
    }

    @Override // com.google.android.material.tabs.c_2.b_2
    public void onConfigureTab(TabLayout.g_2 tab, int position) {
    }
}
