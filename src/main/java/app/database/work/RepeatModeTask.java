/*
 * One integer serves two roles. Used as a SqlFunction, it is the argument to needUpgrade on the
 * given database. Used as a listener invocation, it is the repeat mode passed to each
 * PlayerListener.
 */
package app.database.work;

import function.SqlFunction;
import player.ListenerHost;
import player.PlayerEvents.PlayerListener;
import sqlite.SqlDatabase;

public final class RepeatModeTask implements SqlFunction, ListenerHost.Invocation {
    public final int repeatMode;

    public RepeatModeTask(int i) {
        this.repeatMode = i;
    }

    @Override
    public Object apply(Object obj) {
        // The argument must be a SqlDatabase, otherwise the cast throws ClassCastException.
        int i = this.repeatMode;
        return ((SqlDatabase) obj).needUpgrade(i);
    }

    @Override
    public void invokeListener(PlayerListener playerListener) {
        playerListener.onRepeatModeChanged(this.repeatMode);
    }
}
