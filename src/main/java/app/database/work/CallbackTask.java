/*
 * Wraps one target object and a kind code, and runs one action on that target when executed. run()
 * casts the target to the type that the kind selects, so a kind that does not match the target's
 * type throws ClassCastException. Kinds 0 to 5 each have their own branch. Any other value,
 * including negative ones, falls to the time bar branch.
 */
package app.database.work;

import codec.CodecCallback;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import playback.PlaybackPanel;
import requirements.RequirementsMonitor;

import java.util.Set;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackTask(Object obj, int i) {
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
                CodecCallback codecCallback = (CodecCallback) this.target;
                synchronized (codecCallback.lock) {
                    // A codec callback in state 3 skips the flush countdown entirely and leaves
                    // the count unchanged.
                    int i = codecCallback.state;
                    if (i != 3) {
                        // Each run consumes one pending flush. For example, with a count of 2 the
                        // first run leaves 1 and does nothing else. The second run reaches 0,
                        // clears the buffers and restarts the codec.
                        long j = codecCallback.pendingFlushCount - 1;
                        codecCallback.pendingFlushCount = j;
                        if (j <= 0) {
                            // A count that drops below zero means more runs than queued flushes,
                            // which is recorded as a pending IllegalStateException.
                            if (j < 0) {
                                codecCallback.pendingException = new IllegalStateException();
                            } else {
                                codecCallback.buffers.clear();
                                try {
                                    codecCallback.codec.start();
                                } catch (IllegalStateException e) {
                                    codecCallback.pendingException = e;
                                } catch (Exception e2) {
                                    codecCallback.pendingException = new IllegalStateException(e2);
                                }
                            }
                        }
                    }
                }
                return;
            case 2:
                RequirementsMonitor monitor = ((RequirementsMonitor.StateCallback) this.target).outer;
                // The check runs only while a callback is registered and one of the two lowest
                // bits (mask 3) is set in the stored not-met set. The listener is notified only
                // when a fresh query returns a different value.
                if (monitor.callback != null && (monitor.notMetRequirements & 3) != 0) {
                    int notMetRequirements = monitor.requirements.getNotMetRequirements(monitor.context);
                    int i2 = monitor.notMetRequirements;
                    if (i2 != notMetRequirements) {
                        monitor.notMetRequirements = notMetRequirements;
                        monitor.listener.onRequirementsStateChanged(monitor, notMetRequirements);
                    }
                }
                return;
            case 3:
                ((com.google.android.exoplayer2.source.ads.b_2) this.target).stop();
                return;
            case 4:
                DashMediaSource dashMediaSource = (DashMediaSource) this.target;
                String str = DashMediaSource.DUMMY_MEDIA_ID;
                dashMediaSource.i(false);
                return;
            case 5:
                PlaybackPanel panel = (PlaybackPanel) this.target;
                Set<Integer> set = PlaybackPanel.KEYS;
                panel.update();
                return;
            // Covers every kind other than 0 to 5.
            default:
                DefaultTimeBar defaultTimeBar = (DefaultTimeBar) this.target;
                int i3 = DefaultTimeBar.DEFAULT_BAR_HEIGHT_DP;
                defaultTimeBar.e(false);
                return;
        }
    }
}
