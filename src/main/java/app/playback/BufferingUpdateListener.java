/*
 * Relays MediaPlayer buffering progress to an on-demand player binder, storing the latest
 * percentage on the binder and forwarding it to the binder's listener when one is attached.
 */
package app.playback;

import android.media.MediaPlayer;

import com.renvolia.framework.player.OnDemandPlayerBinder;

public class BufferingUpdateListener
        implements MediaPlayer.OnBufferingUpdateListener {

    public final OnDemandPlayerBinder player;

    public BufferingUpdateListener(final OnDemandPlayerBinder player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percentLoaded) {
        if (player.listener != null) {
            player.listener.setBufferPercent(percentLoaded);
        }

        player.bufferedPercent = percentLoaded;
    }
}
