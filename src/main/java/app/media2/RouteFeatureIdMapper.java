/*
 * Function with two modes chosen by kind. Mode 0 maps media route feature strings to the matching
 * intent category strings, and any other kind returns the id of a MediaRoute2Info.
 */
package app.media2;

import android.media.MediaRoute2Info;

import java.util.function.Function;

public final class RouteFeatureIdMapper implements Function {

    public static final RouteFeatureIdMapper FEATURE_MAPPER = new RouteFeatureIdMapper(0);
    public static final RouteFeatureIdMapper ID_MAPPER = new RouteFeatureIdMapper(1);
    public final int kind;

    public RouteFeatureIdMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object in) {
        switch (kind) {
            case 0:
                String feature = (String) in;
                // A switch on a null string throws NullPointerException. Example:
                // "android.media.route.feature.LIVE_AUDIO" becomes
                // "android.media.intent.category.LIVE_AUDIO", while unrecognised features pass
                // through unchanged.
                switch (feature) {
                    case "android.media.route.feature.LIVE_VIDEO":
                        feature = "android.media.intent.category.LIVE_VIDEO";
                        break;
                    case "android.media.route.feature.LIVE_AUDIO":
                        feature = "android.media.intent.category.LIVE_AUDIO";
                        break;
                    case "android.media.route.feature.REMOTE_PLAYBACK":
                        feature = "android.media.intent.category.REMOTE_PLAYBACK";
                        break;
                    default:
                        break;
                }
                return feature;
            default:
            case 1:
                MediaRoute2Info route = ((MediaRoute2Info) in);
                return route.getId();
        }
    }

}
