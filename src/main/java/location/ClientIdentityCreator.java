/*
 * Reads a zzbj from a safe-parcel stream. It walks field headers up to the end offset taken from
 * the object header, keeps the strings from fields 1, 2 and 5, skips any other id, and checks that
 * the parcel ends exactly there.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.zzbj;

public final class ClientIdentityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // All three strings start from this default, so an absent field keeps it instead of
        // becoming null.
        String text = "";
        String firstId = text;
        String secondId = text;
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                firstId = SafeParcelReader.createString(parcel, readHeader);
            } else if (fieldId == 2) {
                secondId = SafeParcelReader.createString(parcel, readHeader);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                text = SafeParcelReader.createString(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Field 5's string is passed first, ahead of fields 1 and 2, so the argument order differs
        // from the field numbering.
        return new zzbj(text, firstId, secondId);
    }

    @Override
    public final Object[] newArray(int size) {
        // Lets Parcel build a typed zzbj array of the given size, with every element null.
        return new zzbj[size];
    }
}
