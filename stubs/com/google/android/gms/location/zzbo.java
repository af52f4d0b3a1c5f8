package com.google.android.gms.location;

/**
 * Stand-in for an obfuscated parcelable of Play services' location client that the served
 * play-services-location build doesn't hold in this package: two statuses and two times, as
 * location/ClientRequestCreator reads them from a parcel (fields 1 to 4).
 */
public final class zzbo {
    public final int zza;
    public final int zzb;
    public final long zzc;
    public final long zzd;

    public zzbo(int zza, int zzb, long zzc, long zzd) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = zzd;
    }
}
