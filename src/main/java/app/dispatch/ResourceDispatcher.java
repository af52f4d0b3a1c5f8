/*
 * Bundles many small callbacks into one class, where each shared instance carries a fixed integer
 * kind and each method either ignores it or switches on it to choose a behavior. Callers choose a
 * behavior by choosing the constant, then pass that object to whatever expects one of the
 * implemented interfaces. The behaviors include reading a crash-report entry from JSON, merging a
 * pair into a map, deriving a media cache key, creating media extractors, reporting the app's
 * minimum SDK, easing animation progress, notifying player and DRM listeners, and running database
 * calls. Instances hold no state besides kind, so one constant can serve many callers.
 */
package app.dispatch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.JsonReader;

import ca.m_2;
import ca.n_2;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import kotlin.Pair;

import app.ui.SearchFragment;

import t9.j0_2;

public final class ResourceDispatcher implements 
	AnimationInterpolator,
	y0.a_2,
	com.google.android.material.tabs.c_2.b_2,
	t9.e_2.b_2,
	vb.g_2,
	n_2,
	sa.a_2.a_3,
	ub.d_2,
	vh.h_2.a_2,
	vg.a_2.a_3,
	vk.b_2 {

	/**
	 * Each constant is created once with its kind; a kind with no matching case in a method gets
	 * that method's default branch.
	 */
	public static final ResourceDispatcher TYPE_0 = new ResourceDispatcher(0);
	public static final ResourceDispatcher TYPE_1 = new ResourceDispatcher(1);
	public static final ResourceDispatcher TYPE_3 = new ResourceDispatcher(3);
	public static final ResourceDispatcher TYPE_4 = new ResourceDispatcher(4);
	public static final ResourceDispatcher TYPE_5 = new ResourceDispatcher(5);
	public static final ResourceDispatcher TYPE_6 = new ResourceDispatcher(6);
	public static final ResourceDispatcher TYPE_8 = new ResourceDispatcher(8);
	public static final ResourceDispatcher TYPE_9 = new ResourceDispatcher(9);
	public static final ResourceDispatcher TYPE_10 = new ResourceDispatcher(10);
	public static final ResourceDispatcher TYPE_11 = new ResourceDispatcher(11);
	public static final ResourceDispatcher TYPE_12 = new ResourceDispatcher(12);
	public static final ResourceDispatcher TYPE_13 = new ResourceDispatcher(13);
	public static final ResourceDispatcher TYPE_14 = new ResourceDispatcher(14);
	public static final ResourceDispatcher TYPE_15 = new ResourceDispatcher(15);
	public static final ResourceDispatcher TYPE_16 = new ResourceDispatcher(16);
	public static final ResourceDispatcher TYPE_17 = new ResourceDispatcher(17);

	/**
	 * Selects the branch in every method that switches, and cannot change after construction.
	 */
	public final int kind;

	public ResourceDispatcher(int kind) {
		this.kind = kind;
	}

	@Override
	public Object a(JsonReader jsonReader) throws IOException {
		switch (this.kind) {
			default:
				fh.a_2 encoder = vg.a_2.a;
				CrashlyticsReport.e_2.d_2.a_2.b_2.a_3.a_4 builder = CrashlyticsReport.e_2.d_2.a_2.b_2.a_3.builder();
				jsonReader.beginObject();
				while (jsonReader.hasNext()) {
					String nextName = jsonReader.nextName();
					Objects.requireNonNull(nextName);
					if (nextName.equals("baseAddress")) {
						builder.setBaseAddress(jsonReader.nextLong());
					} else if (nextName.equals("size")) {
						builder.setSize(jsonReader.nextLong());
					} else if (nextName.equals("name")) {
						builder.setName(jsonReader.nextString());
					} else if (nextName.equals("uuid")) {
						// Flag 2 is Android's Base64.NO_WRAP, and the builder receives the decoded
						// bytes rather than the Base64 text.
						builder.setUuidFromUtf8Bytes(Base64.decode(jsonReader.nextString(), 2));
					} else {
						// Skipping an unknown value keeps the reader aligned, so the next nextName
						// call does not fail on an unread value.
						jsonReader.skipValue();
					}
				}
				// Closing the object after the loop leaves it fully consumed for the caller.
				jsonReader.endObject();
				return builder.build();
			case 15:
				return vg.a_2.b(jsonReader);

		}
	}

	@Override
	public void accept(Object obj, Object obj2) {
		Map map = (Map) obj;
		Pair pair = (Pair) obj2;
		pm.h_2.checkNotNullExpressionValue(map, "map");
		map.put(pair.getFirst(), pair.getSecond());
	}

	@Override
	public String buildCacheKey(com.google.android.exoplayer2.upstream.b_2 dataSpec) {
		int value = ub.c_2.a;
		String str = dataSpec.key;
		return str == null ? dataSpec.uri.toString() : str;
	}

	@Override
	public ca.i_2[] createExtractors() {
		switch (this.kind) {
			case 9:
				return new ca.i_2[]{new da.a_2()};
			case 10:
				return new ca.i_2[]{new ga.d_2()};
			default:
				return new ca.i_2[]{new ma.a_2()};

		}
	}

	@Override
	public String extract(Object obj) {
		ApplicationInfo applicationInfo = ((Context) obj).getApplicationInfo();
		return (applicationInfo == null || Build.VERSION.SDK_INT < 24) ? "" : String.valueOf(applicationInfo.minSdkVersion);
	}

	@Override
	public float getInterpolation(float f) {
		return (float) i1.d_2.getInterpolator("decelerate").get(f);
	}

	@Override
	public void invokeListener(j0_2.c_2 listener) {
		switch (this.kind) {
			case 6:
				listener.onPlayerError(ExoPlaybackException.createForTimeout(new TimeoutException("Player release timed out."), 1));
				return;
			default:
				qb.d_2 format = aa.b_2.x;
				listener.onPositionDiscontinuity(0);
				return;


		}
	}

	@Override
	public void accept(Object obj) {
		((com.google.android.exoplayer2.drm.a_2.a_3) obj).drmSessionReleased();
	}

	@Override
	public Object apply(Object obj) {
		switch (this.kind) {
			default:
				f3.f_2 statement = (f3.f_2) obj;
				return Integer.valueOf(statement.executeUpdateDelete());
			case 1:
				f3.b_2 database = (f3.b_2) obj;
				return database.getAttachedDbs();
			case 2:
				f3.b_2 database2 = (f3.b_2) obj;
				return database2.yieldIfContendedSafely();
			case 3:
				f3.b_2 database3 = (f3.b_2) obj;
				return database3.yieldIfContendedSafely();

		}
	}

	@Override
	public ca.i_2[] createExtractors(Uri uri, Map map) {
		switch (this.kind) {
			case 9:
				return m_2.a(this, uri, map);
			case 10:
				return m_2.a(this, uri, map);
			default:
				return m_2.a(this, uri, map);

		}
	}

	@Override
	public boolean evaluate(int first, int second, int third, int fourth, int fifth) {
		sa.a_2.a_3 predicate = sa.a_2.NO_FRAMES_PREDICATE;
		return false;
	}

	@Override // com.google.android.material.tabs.c_2.b_2
	public void onConfigureTab(TabLayout.g_2 tab, int position) {
		String tag = SearchFragment.TAG;
	}
}
