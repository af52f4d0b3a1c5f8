/*
 * Calls zzA with the stored index as its seventh argument, where the other zzA requests pass null,
 * and fixed values elsewhere.
 */
package castmedia;

import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class SetStreamVolumeRequest extends RemoteRequest {

    public final Config client;
    public final int index;
    public final JSONObject customData;

    public SetStreamVolumeRequest(Config client, int index,
            JSONObject customData) {
        super(client, false);
        this.client = client;
        // Because other requests pass null in that slot, the parameter is a reference type, so
        // this int is autoboxed when execute passes it.
        this.index = index;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        client.sessionChannel.zzA(
                getResultListener(),
                0,
                -1L,
                null,
                0,
                false,
                index,
                customData);
    }
}
