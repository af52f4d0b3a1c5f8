/*
 * Immutable result of opening a channel, pairing a required Status with a channel that may be
 * null; OpenChannelRequest builds it with a null channel for failures.
 */
package wearable.impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.common.internal.Preconditions;

import javax.annotation.Nullable;

public final class ChannelResult implements ChannelApi.OpenChannelResult {
    public final Channel channel;
    public final Status status;

    public ChannelResult(Status status, @Nullable Channel channel) {
        // checkNotNull throws on a null status, so getStatus never returns null.
        this.status = (Status) Preconditions.checkNotNull(status);
        this.channel = channel;
    }

    @Override
    @Nullable
    public final Channel getChannel() {
        return this.channel;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
