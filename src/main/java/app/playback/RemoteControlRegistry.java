package app.playback;

import android.media.AudioManager;

import app.media.Logger;

import com.renvolia.framework.player.RemoteControlWrapper;

import java.lang.reflect.Method;

/**
 * Registers and unregisters the RemoteControlClient with the AudioManager through
 * reflection. If the methods cannot be looked up, registration is skipped.
 *
 */
public class RemoteControlRegistry {

    /**
     * These are looked up once when the class loads and are valid only when available is true.
     */
    public static Method registerMethod;
    public static Method unregisterMethod;
    public static boolean available = false;

    /**
     * Try and request the methods for the RemoteControlClient registration.
     */
    static {
        // Uses reflection so the class still loads when these AudioManager methods or the client
        // class are missing.
        try {

            Class<?> remoteControlClientClass = RemoteControlWrapper
                    .getActualRemoteControlClientClass(RemoteControlRegistry.class
                            .getClassLoader());
            registerMethod = AudioManager.class.getMethod(
                    "registerRemoteControlClient",
                    remoteControlClientClass);
            unregisterMethod = AudioManager.class.getMethod(
                    "unregisterRemoteControlClient",
                    remoteControlClientClass);

            // Set only when every lookup succeeds. Lookup failures are swallowed, leaving
            // registration turned off.
            available = true;

        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        }
    }

    /**
     * Register the remote controls with the audio manager using the
     * {@link RemoteControlWrapper}.
     */
    public static void registerRemoteControlClient(AudioManager manager,
            RemoteControlWrapper wrappedControl) {

        // Does nothing when the methods could not be found.
        if (!available) {
            return;
        }

        try {
            // Errors thrown during invocation are logged and never passed to the caller.
            registerMethod.invoke(manager,
                    wrappedControl.getActualRemoteControlClientObject());
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Unregister the remote control
     */
    public static void unregisterRemoteControlClient(AudioManager manager,
            RemoteControlWrapper wrappedControl) {

        // Does nothing when the methods could not be found, so it is harmless to call.
        if (!available) {
            return;
        }

        try {
            unregisterMethod.invoke(manager,
                    wrappedControl.getActualRemoteControlClientObject());
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

}
