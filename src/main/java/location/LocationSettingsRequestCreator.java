/*
 * Rebuilds a LocationSettingsRequest from a safe-parcel stream. Field 1 is a list of
 * LocationRequest, fields 2 and 3 are booleans and field 5 is a nested zzbj; any other id is
 * skipped before the end check.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.zzbj;

import java.util.ArrayList;

public final class LocationSettingsRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        boolean firstFlag = false;
        boolean secondFlag = false;
        // requests and config stay null when their fields are absent, and those nulls go straight
        // into the constructor; the two flags default to false.
        ArrayList requests = null;
        zzbj config = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                requests = SafeParcelReader.createTypedList(parcel, readHeader, LocationRequest.CREATOR);
            } else if (fieldId == 2) {
                firstFlag = SafeParcelReader.readBoolean(parcel, readHeader);
            } else if (fieldId == 3) {
                secondFlag = SafeParcelReader.readBoolean(parcel, readHeader);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                config = SafeParcelReader.createParcelable(parcel, readHeader, zzbj.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // The arguments follow field order 1, 2, 3, 5.
        return new LocationSettingsRequest(requests, firstFlag, secondFlag, config);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsRequest[size];
    }
}
