/*
 * Issues a session-channel call with optional custom data, choosing between zzA and zzJ by mode.
 */
package castmedia;

import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class NotificationActionsRequest extends RemoteRequest {

    public final int mode;
    public final Config client;
    public final JSONObject customData;

    public NotificationActionsRequest(Config client, JSONObject customData, int mode) {
        super(client, false);
        this.mode = mode;
        this.client = client;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        switch (mode) {
            case 0:
                // Mode 0 calls zzA with 1 in the fifth argument and false in the sixth; all other
                // arguments are fixed.
                client.sessionChannel.zzA(
                        getResultListener(),
                        0,
                        -1L,
                        null,
                        1,
                        false,
                        null,
                        customData);
                break;
            default:
                // Every other mode sends only the listener and the custom data to zzJ.
                client.sessionChannel.zzJ(getResultListener(), customData);
                break;
        }
    }
}
