package strings;

import app.res.R;

/**
 * Raw resource ids of the streaming framework.
 */
public final class RawResources {

    /**
     * Holds constants only, so it is never instantiated.
     */
    private RawResources() {
    }

    /** The default host lists that HostManager loads before a config sends its own. */
    public static final int dynamic_hosts = R.raw.dynamic_hosts;
}
