/*
 * Rebuilds a zzp object from a safe-parcel. The object header gives the parcel position where this
 * object ends, and the loop then reads one field header at a time until it reaches that position.
 * Each field id stores its value into a matching local, and ids with no case are skipped. After
 * the loop, the reader confirms it stopped exactly at the end and passes every local to the zzp
 * constructor in a fixed order. newArray supplies typed arrays for the Parcelable machinery.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzp;

import java.util.ArrayList;

public final class AppMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end position bounds the loop, so fields that belong to any enclosing object
        // are never read here.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These locals are the defaults for fields absent from the parcel: fields 9 and 16 default
        // to true, and the other primitives default to false or zero.
        boolean flag9 = true;
        boolean flag16 = true;
        boolean flag10 = false;
        int int15 = 0;
        boolean flag18 = false;
        long long6 = 0L;
        long long7 = 0L;
        long long13 = 0L;
        long long14 = 0L;
        long long22 = 0L;
        String string2 = null;
        String string3 = null;
        String string4 = null;
        String string5 = null;
        String string8 = null;
        String string12 = null;
        String string19 = null;
        Boolean flagObject21 = null;
        ArrayList<String> list23 = null;
        String string24 = null;
        // Field 25 defaults to an empty string rather than null when it is not written.
        String string25 = "";
        // If field 11 is missing, it keeps this value, which is Integer.MIN_VALUE widened to a
        // long.
        long long11 = -2147483648L;
        while (parcel.dataPosition() < end) {
            // Each header carries both the field id and its size, so the readers below consume
            // exactly one field per pass. If an id appears twice, the later value overwrites the
            // earlier one.
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    string2 = SafeParcelReader.createString(parcel, header);
                    continue;
                case 3:
                    string3 = SafeParcelReader.createString(parcel, header);
                    continue;
                case 4:
                    string4 = SafeParcelReader.createString(parcel, header);
                    continue;
                case 5:
                    string5 = SafeParcelReader.createString(parcel, header);
                    continue;
                case 6:
                    long6 = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 7:
                    long7 = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 8:
                    string8 = SafeParcelReader.createString(parcel, header);
                    continue;
                case 9:
                    flag9 = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                case 10:
                    flag10 = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                case 11:
                    long11 = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 12:
                    string12 = SafeParcelReader.createString(parcel, header);
                    continue;
                case 13:
                    long13 = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 14:
                    long14 = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 15:
                    int15 = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 16:
                    flag16 = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                case 18:
                    flag18 = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                case 19:
                    string19 = SafeParcelReader.createString(parcel, header);
                    continue;
                case 21:
                    flagObject21 = SafeParcelReader.readBooleanObject(parcel, header);
                    continue;
                case 22:
                    long22 = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 23:
                    list23 = SafeParcelReader.createStringList(parcel, header);
                    continue;
                case 24:
                    string24 = SafeParcelReader.createString(parcel, header);
                    continue;
                case 25:
                    string25 = SafeParcelReader.createString(parcel, header);
                    continue;
                // Ids without a case, such as 1, 17 and 20, are skipped using the size in their
                // header, so the next field still starts at the right position.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        // ensureAtEnd throws a parse exception if the position does not equal end, which rejects a
        // body whose field sizes disagree with the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The argument order must match the zzp constructor exactly. No values exist for ids 1, 17
        // or 20.
        return new zzp(string2, string3, string4, string5, long6, long7, string8, flag9, flag10, long11, string12,
                long13, long14, int15, flag16, flag18, string19, flagObject21, long22, list23, string24, string25);
    }

    @Override
    public final Object[] newArray(int size) {
        // The elements of the returned array are null until the Parcel code fills them.
        return new zzp[size];
    }
}
