package app.playback;

/**
 * Audio focus callbacks of a player binder.
 */
public interface PlayerListener {

    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck, boolean restart);
}
