/*
 * Turns the service's reply to an input-stream request into a result. When a file descriptor is
 * present, it wraps it in an auto-closing input stream and attaches a progress listener to the
 * shared ChannelStreamHolder. It then delivers the stream and status to the result holder only
 * once.
 */
package wearable.impl;

import android.os.ParcelFileDescriptor;

import apiinternal.ResultHolder;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.internal.zzdm;
import com.google.android.gms.common.internal.Preconditions;

public final class InputChannelCallback extends WearableCallback<Channel.a_2> {
    public final ChannelStreamHolder channelStreams;

    /**
     * The holder must be non-null, because onResult attaches a listener to it whenever a
     * descriptor arrives.
     */
    public InputChannelCallback(ResultHolder<Channel.a_2> resultHolder, ChannelStreamHolder targetStreamHolder) {
        super(resultHolder);
        this.channelStreams = (ChannelStreamHolder) Preconditions.checkNotNull(targetStreamHolder);
    }

    @Override
    public final void onResult(zzdm result) {
        InputChannelStream inputChannelStream;
        // Without a descriptor the result carries a null stream, and no listener is attached.
        if (result.zzdr != null) {
            // AutoCloseInputStream closes the descriptor when the stream is closed.
            inputChannelStream = new InputChannelStream(new ParcelFileDescriptor.AutoCloseInputStream(result.zzdr));
            this.channelStreams.setListener(new InputStreamListener(inputChannelStream));
        } else {
            inputChannelStream = null;
        }
        // The status is built directly from the raw code here, while LocalNodeCallback maps the
        // code through StatusConverter.
        InputChannelResult inputChannelResult = new InputChannelResult(new Status(result.statusCode), inputChannelStream);
        // The holder is cleared after delivery, so a second onResult call delivers nothing.
        if (this.resultHolder != null) {
            this.resultHolder.setResult(inputChannelResult);
            this.resultHolder = null;
        }
    }
}
