package location;

/**
 * Base for geofencing operations, bound to ActivityRecognition.API and the given client.
 */
public abstract class GeofencingOperation<R extends com.google.android.gms.common.api.Result>
        extends com.google.android.gms.common.api.internal.a_2<R, com.google.android.gms.internal.location.z_2> {
    public GeofencingOperation(com.google.android.gms.common.api.c_2 apiClient) {
        super(com.google.android.gms.location.ActivityRecognition.API, apiClient);
    }
}
