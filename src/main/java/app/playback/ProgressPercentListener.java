package app.playback;

/**
 * Receives the current playback progress as a percentage.
 *
 */
public interface ProgressPercentListener {

    /**
     * Receives whole percentages such as 25.
     */
    void setProgressPercent(int percent);

}
