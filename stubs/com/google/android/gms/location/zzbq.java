package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.List;

/**
 * Stand-in for an obfuscated parcelable of Play services' location client that the served
 * play-services-location build doesn't hold in this package: a request to remove geofences by id
 * or by PendingIntent, with a tag, as location/RemoveGeofencesRequestCreator reads it.
 */
public final class zzbq {
    public final List<String> zza;
    public final PendingIntent zzb;
    public final String zzc;

    public zzbq(List<String> zza, PendingIntent zzb, String zzc) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
    }
}
