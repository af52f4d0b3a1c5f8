/*
 * Three floats that can be sent in a parcel, with value-based equality and hashing.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzap extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzap> CREATOR = new yc.r_2();
    public final float a;
    public final float b;
    public final float c;

    public zzap(float x, float y, float z) {
        this.a = x;
        this.b = y;
        this.c = z;
    }

    @Override
    public final boolean equals(Object obj) {
        // A reference check comes first, so an instance always equals itself.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof zzap)) {
            return false;
        }
        zzap other = (zzap) obj;
        // Primitive float comparison, so 0.0f and -0.0f count as equal.
        return this.a == other.a && this.b == other.b && this.c == other.c;
    }

    @Override
    public final int hashCode() {
        // Float.valueOf boxes each component before it is hashed together with the others.
        return kd.j_2.hashCode(Float.valueOf(this.a), Float.valueOf(this.b), Float.valueOf(this.c));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The header frames the fields written between begin and finish so their total size can be
        // recorded when the object is finished.
        int iBeginObjectHeader = ld.a_2.beginObjectHeader(dest);
        // Fields use ids 2, 3 and 4, and the creator that reads them must use the same ids.
        ld.a_2.writeFloat(dest, 2, this.a);
        ld.a_2.writeFloat(dest, 3, this.b);
        ld.a_2.writeFloat(dest, 4, this.c);
        ld.a_2.finishObjectHeader(dest, iBeginObjectHeader);
    }
}
