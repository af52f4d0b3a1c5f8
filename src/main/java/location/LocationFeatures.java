/*
 * Declares named Feature descriptors, each at version 1, and gathers them into one array.
 */
package location;

import com.google.android.gms.common.Feature;

public final class LocationFeatures {
    public static final Feature ulrPrivateFeature = new Feature("name_ulr_private", 1);

    public static final Feature sleepSegmentRequestFeature = new Feature("name_sleep_segment_request", 1);

    public static final Feature contextFeature = new Feature("support_context_feature_id", 1);

    public static final Feature currentLocationFeature = new Feature("get_current_location", 1);

    public static final Feature lastActivityFeature = new Feature("get_last_activity_feature_id", 1);

    /**
     * Static fields initialise top to bottom, so every element is already set when this array is
     * built. A new feature has to be added both as a field and here.
     */
    public static final Feature[] features = {ulrPrivateFeature, sleepSegmentRequestFeature, contextFeature, currentLocationFeature, lastActivityFeature};
}
