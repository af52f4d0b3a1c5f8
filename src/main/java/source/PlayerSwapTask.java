package source;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioSink;
import com.renvolia.framework.player.OnDemandPlayer;

/**
 * Gapless change of item: the gapless player, already prepared with the next item, becomes the
 * current player and starts; the previous player is released, and a fresh gapless player is made
 * ready for the item after.
 */
public final class PlayerSwapTask implements Runnable {

    public final OnDemandPlayer player;
    public final SimpleExoPlayer previousPlayer;
    public final Thread previousThread;
    public final AudioSink previousSink;
    public final int kind;

    public PlayerSwapTask(OnDemandPlayer player, SimpleExoPlayer previousPlayer, Thread previousThread, AudioSink previousSink, int kind) {
        this.player = player;
        this.previousPlayer = previousPlayer;
        this.previousThread = previousThread;
        this.previousSink = previousSink;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The current player drops the ready listener and gets the playback listener and metadata
        // output before it starts.
        SimpleExoPlayer current = player.exoPlayer;
        if (current != null) {
            current.removeListener(player.readyListener);
            current.addListener(player.primaryListener);
            current.addMetadataOutput(player);
            current.setPlayWhenReady(true);
        }
        // Released only when it differs from the current player, so a swap onto the same player
        // never releases it.
        if (previousPlayer != null && previousPlayer != current) {
            previousPlayer.removeListener(player.primaryListener);
            previousPlayer.stop();
            previousPlayer.release();
        }
        if (previousThread != null) {
            // The previous player's thread is only interrupted; nothing waits for it to end.
            previousThread.interrupt();
        }
        player.audioSink = player.gaplessAudioSink;
        // A new gapless player that is not yet prepared; playerReady false marks that.
        player.gaplessPlayer = new SimpleExoPlayer.Builder(player.context).build();
        player.playerReady = false;
    }
}
