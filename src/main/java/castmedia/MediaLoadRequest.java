/*
 * Sends either a media load or a queue request through client.sessionChannel, picked by the kind
 * value the caller passes.
 */
package castmedia;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.internal.zzan;

import castdata.MediaQueueRequestData;

public final class MediaLoadRequest extends RemoteRequest {

    public final int kind;
    public final Config client;
    public final Object payload;

    public MediaLoadRequest(Config client, Object payload, int i) {
        super(client, false);
        this.kind = i;
        this.client = client;
        this.payload = payload;
    }

    @Override
    public final void execute() throws zzan {
        switch (kind) {
            // Only kind 0 expects a MediaLoadRequestData. Any other kind, including a negative
            // one, casts payload to MediaQueueRequestData, so a mismatched payload throws
            // ClassCastException here.
            case 0:
                client.sessionChannel.zzp(
                        getResultListener(), (MediaLoadRequestData) payload);
                break;
            default:
                client.sessionChannel.zzC(
                        getResultListener(), (MediaQueueRequestData) payload);
                break;
        }
    }
}
