/*
 * Issues a session-channel call with optional custom data, choosing between zzA and zzq by mode.
 */
package castmedia;

import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class NotificationActionRequest extends RemoteRequest {

    public final int mode;
    public final Config client;
    public final JSONObject customData;

    public NotificationActionRequest(Config client, JSONObject customData, int mode) {
        super(client, false);
        this.mode = mode;
        this.client = client;
        this.customData = customData;
    }

    @Override
    public final void execute() throws zzan {
        switch (mode) {
            // Mode 0 calls zzA with fixed arguments, passing -1 in the fifth slot and false in the
            // sixth. NotificationActionsRequest makes the same call with 1 in that slot.
            case 0:
                client.sessionChannel.zzA(
                        getResultListener(),
                        0,
                        -1L,
                        null,
                        -1,
                        false,
                        null,
                        customData);
                break;
            // Any mode other than 0 goes to zzq with just the listener and the custom data.
            default:
                client.sessionChannel.zzq(getResultListener(), customData);
                break;
        }
    }
}
