package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for an obfuscated parcel helper of Play services' location client that no served build
 * has with these members: reads an optional parcelable (a presence flag, then the value).
 */
public final class o0_2 {
    private o0_2() {
    }

    public static <T extends Parcelable> T zzb(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
