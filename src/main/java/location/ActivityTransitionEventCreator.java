/*
 * Rebuilds an ActivityTransitionEvent from a SafeParcel-encoded Parcel: createFromParcel reads
 * tagged fields up to the object's end offset and then builds the event, while newArray supplies
 * the typed arrays the Parcelable machinery asks for.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityTransitionEvent;

public final class ActivityTransitionEventCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int objectEnd = SafeParcelReader.validateObjectHeader(parcel);
        int transitionType = 0;
        int activityType = 0;
        long elapsedTime = 0;
        // Field 1 is the activity type, 2 the transition type and 3 the elapsed time; any field
        // missing from the parcel stays 0, and unknown ids are skipped instead of failing.
        while (parcel.dataPosition() < objectEnd) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                activityType = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                transitionType = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                elapsedTime = SafeParcelReader.readLong(parcel, header);
            }
        }
        // Throws if reading did not stop exactly at the end offset from the header.
        SafeParcelReader.ensureAtEnd(parcel, objectEnd);
        return new ActivityTransitionEvent(activityType, transitionType, elapsedTime);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new ActivityTransitionEvent[size];
    }
}
