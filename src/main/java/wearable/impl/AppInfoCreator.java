/*
 * Rebuilds a zzl object from a Parcel in the SafeParcel layout. It first reads the object header
 * to learn where this object's data ends, then loops over field headers, decoding each known field
 * id into a local and skipping ids it does not know. At the end it checks the position and passes
 * all twelve values to the zzl constructor, in field id order from 2 to 13. newArray supplies
 * typed arrays for the Parcelable machinery.
 */
package wearable.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzl;

public final class AppInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the end offset of this object's data, and the loop below
        // reads until the parcel position reaches it.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults for fields that are absent from the parcel: zero for the int and
        // the bytes, null for the strings, so a parcel missing a field still constructs.
        int i = 0;
        byte b = (byte) 0;
        byte b2 = (byte) 0;
        byte b3 = (byte) 0;
        byte b4 = (byte) 0;
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        String str6 = null;
        String str7 = null;
        // Each pass consumes one field header; getFieldId takes the id out of that header to pick
        // the branch.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            // Ids 2 to 8 are the int and the first six strings, ids 9 to 12 are bytes, and id 13
            // is the last string; this matches the constructor's argument order.
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 2:
                    i = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 4:
                    str2 = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 5:
                    str3 = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 6:
                    str4 = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 7:
                    str5 = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 8:
                    str6 = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 9:
                    b = SafeParcelReader.readByte(parcel, readHeader);
                    break;
                case 10:
                    b2 = SafeParcelReader.readByte(parcel, readHeader);
                    break;
                case 11:
                    b3 = SafeParcelReader.readByte(parcel, readHeader);
                    break;
                case 12:
                    b4 = SafeParcelReader.readByte(parcel, readHeader);
                    break;
                case 13:
                    str7 = SafeParcelReader.createString(parcel, readHeader);
                    break;
                default:
                    // An unknown id is skipped by its declared size, so extra fields in the parcel
                    // do not break parsing.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // ensureAtEnd fails if the position does not land exactly on the end offset.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new zzl(i, str, str2, str3, str4, str5, str6, b, b2, b3, b4, str7);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the concrete type, which Parcelable.Creator needs for reading typed
        // arrays.
        return new zzl[i];
    }
}
