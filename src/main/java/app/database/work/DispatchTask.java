/*
 * Runs one action on a stored target, chosen by a kind code, much like CallbackTask but over a
 * different set of targets. Kind 0 forwards a query result, kind 1 refreshes search results, kind
 * 2 calls l() on the media source, and kind 3 hides the player controls. Any other kind starts the
 * startable held by the target. A mismatched kind and target type throws ClassCastException.
 */
package app.database.work;

import app.ui.SearchResultsFragment;
import com.google.android.exoplayer2.source.dash.obfuscated.DashMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import control.StartableHolder;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                androidx.room.i_2 query = (androidx.room.i_2) this.target;
                query.b.onQuery(query.c, query.d);
                return;
            case 1:
                ((SearchResultsFragment) this.target).refresh();
                return;
            case 2:
                DashMediaSource dashMediaSource = (DashMediaSource) this.target;
                String str = DashMediaSource.DUMMY_MEDIA_ID;
                dashMediaSource.l();
                return;
            case 3:
                ((PlayerControlView) this.target).hide();
                return;
            default:
                ((StartableHolder) this.target).startable.start();
                return;
        }
    }
}
