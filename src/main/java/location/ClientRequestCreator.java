/*
 * Reads a zzbo from a safe-parcel stream: two ints from fields 1 and 2 and two longs from fields 3
 * and 4. A missing field keeps its default, other ids are skipped, and the end offset is checked
 * before construction.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.zzbo;

public final class ClientRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults when a field is absent: both ints are 1 and both longs are -1.
        int firstStatus = 1;
        long firstTime = -1;
        long secondTime = -1;
        int secondStatus = 1;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                firstStatus = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId == 2) {
                secondStatus = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId == 3) {
                firstTime = SafeParcelReader.readLong(parcel, readHeader);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                secondTime = SafeParcelReader.readLong(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Arguments go in field order 1, 2, 3, 4, not in the order the locals are declared.
        return new zzbo(firstStatus, secondStatus, firstTime, secondTime);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbo[size];
    }
}
