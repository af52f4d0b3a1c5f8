/*
 * The output counterpart of InputChannelCallback. When the reply carries a descriptor, it wraps it
 * in an auto-closing output stream and sets a listener for that stream on the shared
 * ChannelStreamHolder. It then delivers the stream and status to the result holder only once.
 */
package wearable.impl;

import android.os.ParcelFileDescriptor;

import apiinternal.ResultHolder;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.internal.zzdo;
import com.google.android.gms.common.internal.Preconditions;

public final class OutputChannelCallback extends WearableCallback<Channel.b_2> {
    public final ChannelStreamHolder channelStreams;

    public OutputChannelCallback(ResultHolder<Channel.b_2> resultHolder, ChannelStreamHolder sourceStreams) {
        super(resultHolder);
        // The holder must be non-null, because a listener is attached to it whenever a descriptor
        // arrives.
        this.channelStreams = (ChannelStreamHolder) Preconditions.checkNotNull(sourceStreams);
    }

    @Override
    public final void onResult(zzdo result) {
        OutputChannelStream outputChannelStream;
        if (result.zzdr != null) {
            // AutoCloseOutputStream closes the descriptor when the stream is closed, and a
            // TitleViewHolder wrapping the stream becomes the holder's progress listener.
            outputChannelStream = new OutputChannelStream(new ParcelFileDescriptor.AutoCloseOutputStream(result.zzdr));
            this.channelStreams.setListener(new TitleViewHolder(outputChannelStream));
        } else {
            // With no descriptor the result carries a null stream and no listener is set.
            outputChannelStream = null;
        }
        OutputChannelResult outputChannelResult = new OutputChannelResult(new Status(result.statusCode), outputChannelStream);
        if (this.resultHolder != null) {
            // The holder is cleared after delivery, so repeated replies deliver nothing more.
            this.resultHolder.setResult(outputChannelResult);
            this.resultHolder = null;
        }
    }
}
