/*
 * Rebuilds an ActivityTransitionRequest from a SafeParcel-encoded Parcel. createFromParcel walks
 * the tagged fields until the object's end offset, collecting a list of transitions, a tag string,
 * a list of client identities and an attribution tag. It then checks that the read stopped at that
 * end and builds the request. newArray supplies typed arrays for the Parcelable machinery.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;

import java.util.ArrayList;

public final class ActivityTransitionRequestCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Each field left out of the parcel reaches the constructor as null.
        ArrayList transitions = null;
        String tag = null;
        ArrayList identities = null;
        String attributionTag = null;
        int objectEnd = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < objectEnd) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                // Each list element is decoded by its own type's CREATOR, ActivityTransition here
                // and ClientIdentity for field 3.
                transitions = SafeParcelReader.createTypedList(parcel, header, ActivityTransition.CREATOR);
            } else if (fieldId == 2) {
                tag = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                identities = SafeParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
            } else if (fieldId != 4) {
                // Ids other than 1 to 4 are skipped, so extra fields do not break decoding.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                attributionTag = SafeParcelReader.createString(parcel, header);
            }
        }
        // Throws if the read position does not land exactly on the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, objectEnd);
        return new ActivityTransitionRequest(transitions, tag, identities, attributionTag);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new ActivityTransitionRequest[size];
    }
}
