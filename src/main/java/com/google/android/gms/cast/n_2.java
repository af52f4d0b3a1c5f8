/*
 * Loads media on the receiver. While holding the channel's lock, it builds a MediaLoadRequestData
 * from the stored media info, autoplay flag, start time, active track ids and custom data. It then
 * passes the request, with this operation's result callback, to the channel's media channel.
 */
package com.google.android.gms.cast;

import dd.l0_2;

import org.json.JSONObject;

public final class n_2 extends r_2 {
    public final boolean g;
    public final long h;
    public final long[] i;
    public final JSONObject j;
    public final MediaInfo f;
    public final b_2 k;

    public n_2(b_2 channel, com.google.android.gms.common.api.c_2 apiClient, MediaInfo mediaInfo, boolean autoplay, long currentTime, long[] activeTrackIds, JSONObject customData) {
        super(channel, apiClient);
        this.k = channel;
        this.f = mediaInfo;
        this.g = autoplay;
        this.h = currentTime;
        this.i = activeTrackIds;
        this.j = customData;
    }

    @Override
    public final void zza(l0_2 client) {
        // This is the same lock r_2.doExecute already holds around zza, and Java monitors are
        // reentrant, so this nested acquire does not block.
        synchronized (k.a) {
            dd.n_2 mediaChannel = k.b;
            dd.p_2 resultCallback = a();
            MediaLoadRequestData.a_2 builder = new MediaLoadRequestData.a_2();
            builder.setMediaInfo(f);
            builder.setAutoplay(g);
            builder.setCurrentTime(h);
            builder.setActiveTrackIds(i);
            builder.setCustomData(j);
            mediaChannel.zzp(resultCallback, builder.build());
        }
    }
}
