/*
 * Join options holding one connection-type code, which can be sent in a parcel and is compared by
 * that code alone. The no-argument constructor sets the code to 0.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import yc.o0_2;

public final class zzbq extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzbq> CREATOR = new o0_2();
    public final int a;

    public zzbq() {
        this.a = 0;
    }

    public zzbq(int connectionType) {
        this.a = connectionType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof zzbq)) {
            return false;
        }
        return this.a == ((zzbq) obj).a;
    }

    @Override
    public final int hashCode() {
        return kd.j_2.hashCode(Integer.valueOf(this.a));
    }

    @Override
    public final String toString() {
        // Only 0 and 2 have names; every other code, 1 included, prints as UNKNOWN. For example,
        // a=1 gives joinOptions(connectionType=UNKNOWN).
        Object strValueOf;
        int i = this.a;
        if (i == 0) {
            strValueOf = "STRONG";
        } else if (i != 2) {
            strValueOf = "UNKNOWN";
        } else {
            strValueOf = "INVISIBLE";
        }
        return String.format("joinOptions(connectionType=%s)", strValueOf);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The code is the only field, written under id 2.
        int iBeginObjectHeader = ld.a_2.beginObjectHeader(dest);
        ld.a_2.writeInt(dest, 2, this.a);
        ld.a_2.finishObjectHeader(dest, iBeginObjectHeader);
    }
}
