package com.google.android.gms.location;

/**
 * Stand-in for an obfuscated parcelable of Play services' location client that the served
 * play-services-location build doesn't hold in this package: a client identity of three strings,
 * as location/ClientIdentityCreator reads it from a parcel (fields 5, 1 and 2).
 */
public final class zzbj {
    public final String zza;
    public final String zzb;
    public final String zzc;

    public zzbj(String zza, String zzb, String zzc) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
    }
}
