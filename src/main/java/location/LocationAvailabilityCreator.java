/*
 * Reads a LocationAvailability from a safe-parcel stream. Fields 1 and 2 are ints, 3 is a long, 4
 * a status int and 5 a zzbo array decoded through zzbo.CREATOR. Any other id is skipped, and the
 * end offset is checked before construction.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.zzbo;

public final class LocationAvailabilityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int firstStatus = 1;
        int secondStatus = 1;
        // Field 4 defaults to 1000 when absent, while fields 1 and 2 default to 1 and field 3 to
        // 0.
        int availabilityStatus = 1000;
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        long time = 0;
        // Stays null, not an empty array, when field 5 is absent, and LocationAvailability
        // receives that null.
        zzbo[] statuses = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                firstStatus = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId == 2) {
                secondStatus = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId == 3) {
                time = SafeParcelReader.readLong(parcel, readHeader);
            } else if (fieldId == 4) {
                availabilityStatus = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                statuses = SafeParcelReader.createTypedArray(parcel, readHeader, zzbo.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Field 4 is passed first, and the rest follow in field order 1, 2, 3, 5.
        return new LocationAvailability(availabilityStatus, firstStatus, secondStatus, time, statuses);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationAvailability[size];
    }
}
