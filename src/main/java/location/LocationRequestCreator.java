/*
 * Rebuilds a LocationRequest from a safe-parcel stream. Fields 1 to 9 are read into locals that
 * start at defaults, and other ids are skipped. After the end check, the values are applied
 * through the LocationRequest setters rather than passed to a constructor.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;

public final class LocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults used when a field is absent: priority 102, interval 3600000, fastest interval
        // 600000, expiration Long.MAX_VALUE, updates Integer.MAX_VALUE, displacement 0, max wait
        // 0, and no wait for an accurate location.
        int priority = 102;
        long interval = 3600000;
        long fastestInterval = 600000;
        // Filled from field 4; it decides whether the field 3 value is applied at all.
        boolean fastestIntervalSet = false;
        long expirationTime = Long.MAX_VALUE;
        int maxUpdates = Integer.MAX_VALUE;
        float minDisplacement = 0.0f;
        long maxWaitTime = 0;
        boolean waitForAccurateLocation = false;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    priority = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    interval = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 3:
                    fastestInterval = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 4:
                    fastestIntervalSet = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 5:
                    expirationTime = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 6:
                    maxUpdates = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 7:
                    minDisplacement = SafeParcelReader.readFloat(parcel, readHeader);
                    break;
                case 8:
                    maxWaitTime = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 9:
                    waitForAccurateLocation = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Every read value except the fastest interval goes through this chain, whether or not its
        // field was present, so absent fields still pass their defaults to the setters.
        LocationRequest locationRequest = LocationRequest.create().setPriority(priority).setInterval(interval).setExpirationTime(expirationTime).setNumUpdates(maxUpdates).setSmallestDisplacement(minDisplacement).setMaxWaitTime(maxWaitTime).setWaitForAccurateLocation(waitForAccurateLocation);
        // Example: a parcel holding only field 2 = 5000 and field 3 = 1000 gives interval 5000,
        // but setFastestInterval is never called because field 4 stayed false.
        if (fastestIntervalSet) {
            locationRequest.setFastestInterval(fastestInterval);
        }
        return locationRequest;
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationRequest[size];
    }
}
