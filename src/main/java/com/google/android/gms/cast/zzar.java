/*
 * A pair of zzap values that can be sent in a parcel. Equality compares the pairs slot by slot
 * through dd.a_2.zzh, and the hash combines both slots.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzar extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzar> CREATOR = new yc.s_2();
    public final zzap a;
    public final zzap b;

    public zzar(zzap first, zzap second) {
        this.a = first;
        this.b = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof zzar)) {
            return false;
        }
        zzar other = (zzar) obj;
        // Both slots must match: first against first and second against second, so swapped pairs
        // are not equal.
        return dd.a_2.zzh(this.a, other.a) && dd.a_2.zzh(this.b, other.b);
    }

    @Override
    public final int hashCode() {
        return kd.j_2.hashCode(this.a, this.b);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Each zzap is written as a nested parcelable, under ids 2 and 3, inside this object's
        // header.
        int iBeginObjectHeader = ld.a_2.beginObjectHeader(dest);
        ld.a_2.writeParcelable(dest, 2, this.a, flags, false);
        ld.a_2.writeParcelable(dest, 3, this.b, flags, false);
        ld.a_2.finishObjectHeader(dest, iBeginObjectHeader);
    }
}
