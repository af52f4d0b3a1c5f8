package app.media;

import java.util.HashSet;

/**
 * Settings for muting log output by class or package and for the log level.
 */
public interface LogMuteSettings {

    /**
     * The classes whose log output is muted.
     */
    public abstract HashSet<Class<?>> getClassesToMute();

    public abstract HashSet<String> getPackagesToMute();

    /**
     * The log level as a byte, with its meaning set by the implementer.
     */
    public abstract byte getLogLevel();

}
