package playercore;

/**
 * Stand-in for an obfuscated ExoPlayer build's playlist timeline: the child timelines of its
 * media sources. Nothing in the app creates it.
 */
public class PlaylistTimeline extends Timeline {
    public Timeline[] timelines = new Timeline[0];

    @Override
    public boolean isEmpty() {
        return timelines.length == 0;
    }
}
