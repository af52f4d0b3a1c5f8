/*
 * Decodes a zzeg from a SafeParcel Parcel: field 2 is read as an int and field 3 as a nested zzfo
 * through its CREATOR. Unknown fields are skipped, and the two values go to the zzeg constructor.
 */
package wearable.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzeg;
import com.google.android.gms.wearable.internal.zzfo;

public final class ChannelInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        // Stays null if field 3 is absent, in which case zzeg is built with a null node.
        zzfo node = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 2:
                    i = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 3:
                    node = SafeParcelReader.createParcelable(parcel, readHeader, zzfo.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Fails unless reading stopped exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new zzeg(i, node);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzeg[i];
    }
}
