/*
 * Sends a zzA call with the stored position and duration as its second and third arguments, and
 * fixed values elsewhere.
 */
package castmedia;

import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class SeekRequest extends RemoteRequest {

    public final Config client;
    public final int position;
    public final long duration;
    public final JSONObject customData;

    public SeekRequest(Config client, int action, long duration,
            JSONObject customData) {
        super(client, false);
        this.client = client;
        // The constructor parameter named action is stored as position and becomes the second
        // argument of zzA.
        position = action;
        this.duration = duration;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        client.sessionChannel.zzA(
                getResultListener(),
                position,
                duration,
                null,
                0,
                false,
                null,
                customData);
    }
}
