/*
 * Rebuilds a zzbq from a safe-parcel stream. Field 1 is a string list, field 2 a PendingIntent and
 * field 3 a tag string; other ids are skipped, then the end offset is checked.
 */
package location;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.zzbq;

import java.util.ArrayList;

public final class RemoveGeofencesRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // tag starts from this default, while the list and the intent start null, so a parcel that
        // lacks those fields passes these values to zzbq.
        String tag = "";
        PendingIntent pendingIntent = null;
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList<String> requestIds = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                requestIds = SafeParcelReader.createStringList(parcel, readHeader);
            } else if (fieldId == 2) {
                pendingIntent = SafeParcelReader.createParcelable(parcel, readHeader, PendingIntent.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                tag = SafeParcelReader.createString(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // The arguments follow field order 1, 2, 3.
        return new zzbq(requestIds, pendingIntent, tag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbq[size];
    }
}
