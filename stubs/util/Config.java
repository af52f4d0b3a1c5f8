package util;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;

/**
 * Stand-in for the Cast Companion Library's utilities that the track selection dialog uses (the
 * library is not served): a MediaInfo in and out of a Bundle, and a short toast.
 */
public final class Config {

    private Config() {
    }

    /**
     * Unlike the library, which copies fields under separate keys, this stub stores the whole
     * MediaInfo as one parcelable.
     */
    public static Bundle mediaInfoToBundle(MediaInfo info) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mediaInfo", info);
        return bundle;
    }

    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        return bundle == null ? null : (MediaInfo) bundle.getParcelable("mediaInfo");
    }

    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_SHORT).show();
    }
}
