package wearable.impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.wearable.Channel;

/** Ends an open-channel request with the service's status and the channel, if one opened. */
public final class OpenChannelCallback {
    public final BaseImplementation.ResultHolder resultHolder;

    public OpenChannelCallback(BaseImplementation.ResultHolder resultHolder) {
        this.resultHolder = resultHolder;
    }

    public void onChannelOpened(Status status, Channel channel) {
        // The status and the channel go into one result unchecked.
        resultHolder.setResult(new ChannelResult(status, channel));
    }
}
