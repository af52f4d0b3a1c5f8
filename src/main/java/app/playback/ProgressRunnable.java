package app.playback;

import com.renvolia.framework.player.StreamingServiceBinder;

/**
 * One step of the pre-roll progress poll: it hands back to StreamingServiceBinder.pollProgress,
 * which reschedules it while the pre-roll plays.
 */
public class ProgressRunnable implements Runnable {

    public final StreamingServiceBinder streamer;

    public ProgressRunnable(StreamingServiceBinder streamer) {
        this.streamer = streamer;
    }

    @Override
    public void run() {
        // Each run does one poll; pollProgress decides whether to reschedule.
        StreamingServiceBinder.pollProgress(streamer);
    }
}
