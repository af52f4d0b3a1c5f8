/*
 * Sends one of two load-type requests over client.sessionChannel, chosen by which constructor
 * built the request.
 */
package castmedia;

import com.google.android.gms.cast.internal.zzan;

import org.json.JSONObject;

public final class LoadRequest extends RemoteRequest {

    public final Config client;
    public final int kind;
    public final Object payload;

    public LoadRequest(Config client, JSONObject customData) {
        super(client, false);
        // kind 0 marks the JSON form, so execute casts payload back to JSONObject.
        this.kind = 0;
        this.client = client;
        this.payload = customData;
    }

    public LoadRequest(Config client, String groupId) {
        super(client, true);
        // kind 1 marks the String form, so execute casts payload to String and calls zzs with it.
        this.kind = 1;
        this.client = client;
        this.payload = groupId;
    }

    @Override
    public final void execute() throws zzan {
        switch (kind) {
            case 0:
                // Only the custom data varies here; every other argument to zzA is a fixed value.
                client.sessionChannel.zzA(
                        getResultListener(),
                        0,
                        -1L,
                        null,
                        0,
                        true,
                        null,
                        (JSONObject) payload);
                break;
            case 1:
                client.sessionChannel.zzs((String) payload, null);
                break;
        }
    }
}
