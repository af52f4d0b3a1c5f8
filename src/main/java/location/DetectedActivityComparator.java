/*
 * Orders DetectedActivity objects for sorting by comparing confidence first and activity type
 * second; it casts its arguments, so other types fail with a ClassCastException.
 */
package location;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.DetectedActivity;

import java.util.Comparator;

public final class DetectedActivityComparator implements Comparator {
    // Higher confidence first, ties broken by ascending activity type.
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        DetectedActivity detectedActivity = (DetectedActivity) first;
        DetectedActivity detectedActivity2 = (DetectedActivity) second;
        // A null argument makes the comparison throw instead of being ordered.
        Preconditions.checkNotNull(detectedActivity);
        Preconditions.checkNotNull(detectedActivity2);
        Integer confidence = Integer.valueOf(detectedActivity.getConfidence());
        Integer otherConfidence = Integer.valueOf(detectedActivity2.getConfidence());
        // The operands are swapped to get descending order: confidences 80 and 60 give
        // 60.compareTo(80) = -1, so the first activity sorts ahead.
        int byConfidence = otherConfidence.compareTo(confidence);
        if (byConfidence == 0) {
            return Integer.valueOf(detectedActivity.getType()).compareTo(Integer.valueOf(detectedActivity2.getType()));
        }
        return byConfidence;
    }
}
