/*
 * Collects callbacks for crash-report parsing, database queries, media extractor creation,
 * animation easing and transport redirects into one class, with a final kind field choosing the
 * branch wherever a method switches. The JSON reader builds a crash-report entry whose frames list
 * is parsed element by element through vg.a_2.a. The apply branches each answer a single question
 * about a database, statement or cursor, such as whether a cursor holds rows. shouldRetry turns a
 * response that carries a URL into a new request for that URL, keeping the other parts of the
 * original request. Instances keep no state beyond kind.
 */
package app.dispatch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.JsonReader;

import ca.m_2;
import ca.n_2;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import la.c0_2;

import app.ui.MyListFragment;

import p9.q_2;

public final class TypedDispatcher implements 
    AnimationInterpolator, 
    y0.a_2, 
    com.google.android.material.tabs.c_2.b_2, 
    m9.c_2, 
    q_2.b_2, 
    vb.g_2, 
    n_2, 
    vh.h_2.a_2, 
    vg.a_2.a_3 {

    public static final TypedDispatcher TYPE_0 = new TypedDispatcher(0);
    public static final TypedDispatcher TYPE_1 = new TypedDispatcher(1);
    public static final TypedDispatcher TYPE_2 = new TypedDispatcher(2);
    public static final TypedDispatcher TYPE_3 = new TypedDispatcher(3);
    public static final TypedDispatcher TYPE_4 = new TypedDispatcher(4);
    public static final TypedDispatcher TYPE_5 = new TypedDispatcher(5);
    public static final TypedDispatcher TYPE_6 = new TypedDispatcher(6);
    public static final TypedDispatcher TYPE_7 = new TypedDispatcher(7);
    public static final TypedDispatcher TYPE_8 = new TypedDispatcher(8);
    public static final TypedDispatcher TYPE_9 = new TypedDispatcher(9);
    public static final TypedDispatcher TYPE_11 = new TypedDispatcher(11);
    public static final TypedDispatcher TYPE_12 = new TypedDispatcher(12);
    public static final TypedDispatcher TYPE_13 = new TypedDispatcher(13);
    public static final TypedDispatcher TYPE_14 = new TypedDispatcher(14);
    public static final TypedDispatcher TYPE_15 = new TypedDispatcher(15);
    public static final TypedDispatcher TYPE_16 = new TypedDispatcher(16);
    public static final TypedDispatcher TYPE_17 = new TypedDispatcher(17);

    /**
     * Fixed at construction, and kinds with no case in a method fall to that method's default.
     */
    public final int kind;

    public TypedDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public Object a(JsonReader jsonReader) throws IOException {
        fh.a_2 encoder = vg.a_2.a;
        CrashlyticsReport.e_2.d_2.a_2.b_2.e_3.a_3 builder = CrashlyticsReport.e_2.d_2.a_2.b_2.e_3.builder();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            Objects.requireNonNull(nextName);
            if (nextName.equals("frames")) {
                // Frames are collected in array order and handed to the builder as one list
                // through ug.e_2.from, and an empty array yields an empty list.
                ArrayList<CrashlyticsReport.e_2.d_2.a_2.b_2.e_3.b_3> arrayList = new ArrayList<>();
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    arrayList.add(vg.a_2.a(jsonReader));
                }
                jsonReader.endArray();
                builder.setFrames(ug.e_2.from(arrayList));
            } else if (nextName.equals("name")) {
                builder.setName(jsonReader.nextString());
            } else if (nextName.equals("importance")) {
                builder.setImportance(jsonReader.nextInt());
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return builder.build();
    }

    @Override
    public Object apply(Object obj) {
        int nonEmpty = 0;
        switch (this.kind) {
            case 2:
                f3.b_2 database = (f3.b_2) obj;
                return database.inTransaction();
            case 3:
                f3.b_2 database2 = (f3.b_2) obj;
                return database2.getMaximumSize();
            case 4:
                f3.b_2 database3 = (f3.b_2) obj;
                return database3.isDatabaseIntegrityOk();
            case 5:
                f3.f_2 statement = (f3.f_2) obj;
                return statement.simpleQueryForString();
            case 8:
                Cursor cursor = (Cursor) obj;
                d9.b_2 encoding = q_2.f;
                // Returns column 0 of the next row, or 0L when no row is left, so the result is
                // always a number.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : 0L;
            default:
                Cursor cursor2 = (Cursor) obj;
                d9.b_2 encoding2 = q_2.f;
                // The default reports whether the cursor holds any row: a count of 0 gives false,
                // and a count of 3 gives true.
                if (cursor2.getCount() > 0) {
                    nonEmpty = 1;
                }
                return nonEmpty != 0;
        }
    }

    @Override
    public ca.i_2[] createExtractors() {
        switch (this.kind) {
            case 11:
                return new ca.i_2[0];
            case 12:
                return new ca.i_2[]{new ia.e_2()};
            case 13:
                return new ca.i_2[]{new ja.c_2()};
            case 14:
                return new ca.i_2[]{new la.e_2()};
            default:
                return new ca.i_2[]{new c0_2()};
        }
    }

    @Override
    public String extract(Object obj) {
        ApplicationInfo applicationInfo = ((Context) obj).getApplicationInfo();
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }

    @Override
    public float getInterpolation(float f) {
        switch (this.kind) {
            case 0:
                return (float) i1.d_2.getInterpolator("accelerate").get(f);
            default:
                return (float) i1.d_2.getInterpolator("spline(0.0, 0.2, 0.4, 0.6, 0.8 ,1.0, 0.8, 1.0, 0.9, 1.0)").get(f);
        }
    }

    @Override
    public Object shouldRetry(Object obj, Object obj2) {
        e9.b_2.a_2 request = (e9.b_2.a_2) obj;
        e9.b_2.b_3 response = (e9.b_2.b_3) obj2;
        URL redirectUrl = response.b;
        if (redirectUrl != null) {
            l9.a_2.d("CctTransportBackend", "Following redirect to: %s", redirectUrl);
        }
        URL url = response.b;
        if (url != null) {
            return new e9.b_2.a_2(url, request.b, request.c);
        }
        return null;
    }

    @Override
    public void accept(Object obj) {
        ((com.google.android.exoplayer2.drm.a_2.a_3) obj).drmKeysLoaded();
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
            case 14:
                return m_2.a(this, uri, map);
            default:
                return m_2.a(this, uri, map);
        }
    }

    @Override // com.google.android.material.tabs.c_2.b_2
    public void onConfigureTab(TabLayout.g_2 tab, int position) {
        MyListFragment fragment = MyListFragment.instance;
    }
}
