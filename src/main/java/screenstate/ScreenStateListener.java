package screenstate;

/** Whether the screen is off (or locked), as ScreenStateReceiver hears from the system broadcasts. */
public class ScreenStateListener {

    /**
     * Volatile because the receiver writes it and other threads read it without locking.
     */
    private volatile boolean screenOff;

    public boolean isScreenOff() {
        return screenOff;
    }

    public static void setScreenOff(ScreenStateListener listener, boolean screenOff) {
        listener.screenOff = screenOff;
    }
}
