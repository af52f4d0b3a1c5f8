/*
 * Runs one no-argument action on a stored target, picked by a kind fixed at construction; run
 * casts the target to the type its case needs. Kinds 0 to 8 cover media routing, query callbacks,
 * a track row, DRM session release, requirement watching, media periods, HLS and SmoothStreaming
 * preparation, and control-view layout. Any other value runs the default, which calls a on the
 * installations target with false. A target of the wrong type fails only when run executes.
 */
package app.media2;

import com.google.android.exoplayer2.drm.DefaultDrmSession;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import java.util.Map;

import app.adapters.TrackViewHolder;

import hls.HlsSampleStreamWrapper;

import scheduler.RequirementsWatcher;

import ui.ControlViewLayoutManager;

public final class TaskRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((androidx.mediarouter.media.i_2.g_2) this.target).b();
                break;
            }
            case 1: {
                androidx.room.i_2 statement = (androidx.room.i_2) this.target;
                // Same report as opcode 2 in DispatchRunnable.
                statement.b.onQuery(statement.c, statement.d);
                break;
            }
            case 2: {
                int i = TrackViewHolder.DEFAULT_VALUE;
                ((TrackViewHolder) target).updateNowPlayingIcon();
                break;
            }
            case 3: {
                ((DefaultDrmSession) this.target).release(null);
                break;
            }
            case 4: {
                RequirementsWatcher watcher = ((RequirementsWatcher.NetworkCallback) this.target).outer;
                // Requirements are re-checked only while watcher.networkCallback is set; otherwise
                // the event is ignored.
                if (watcher.networkCallback != null) {
                    int notMetRequirements = watcher.requirements.getNotMetRequirements(watcher.context);
                    // The listener is told only when the unmet requirements differ from the stored
                    // value. The stored value is updated first, so code reached from the listener
                    // already sees the new state.
                    if (watcher.notMetRequirements != notMetRequirements) {
                        watcher.notMetRequirements = notMetRequirements;
                        watcher.listener.onRequirementsStateChanged(watcher, notMetRequirements);
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            case 5: {
                com.google.android.exoplayer2.source.m_2 mediaPeriod = (com.google.android.exoplayer2.source.m_2) this.target;
                Map<String, String> map = com.google.android.exoplayer2.source.m_2.M;
                mediaPeriod.e();
                break;
            }
            case 6: {
                HlsSampleStreamWrapper wrapper = (HlsSampleStreamWrapper) this.target;
                // The flag must be set before maybeFinishPrepare so that its check sees the sample
                // queues as built.
                wrapper.sampleQueuesBuilt = true;
                wrapper.maybeFinishPrepare();
                break;
            }
            case 7: {
                SsMediaSource mediaSource = (SsMediaSource) this.target;
                int i = SsMediaSource.A;
                mediaSource.g();
                break;
            }
            case 8: {
                ((ControlViewLayoutManager) this.target).setUxState(2);
                break;
            }
            default: {
                com.google.firebase.installations.a_2 installations = (com.google.firebase.installations.a_2) this.target;
                Object lock = com.google.firebase.installations.a_2.m;
                installations.a(false);
                break;
            }
        }
    }
}
