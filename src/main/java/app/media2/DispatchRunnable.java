/*
 * Runs one of several no-argument actions on a stored target, chosen by an opcode fixed at
 * construction; run casts the target to the type its case expects. The cases touch unrelated
 * parts: query callbacks, the in-stream ad screen, main-screen overlays, a list row, work
 * scheduling, volume, player controls and a spherical video surface. Opcodes 0 to 8 have cases,
 * and every other value goes to the default, which releases the surface view's rendering surface.
 * Because the casts happen only in run, a wrong target type shows up as ClassCastException when
 * the runnable executes, not when it is created.
 */
package app.media2;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import androidx.mediarouter.media.a_2;

import app.adapters.SearchResultsAdapter;
import app.api.Analytics;
import app.media.Logger;
import app.res.IdRes;

import com.bratebex.listen.controller.activity.InStreamActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.google.android.exoplayer2.ui.PlayerControlView;

import java.util.Collections;

import player.Player;
import player.StreamVolumeManager;

import scheduling.WorkInitializer;

import spherical.SphericalGLSurfaceView;

public final class DispatchRunnable implements Runnable {

    public final Object target;
    public final int opcode;

    public DispatchRunnable(Object target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0: {
                ((a_2.c_2) this.target).n = -1;
                break;
            }
            // Reports the fixed text "TRANSACTION SUCCESSFUL" with an empty argument list to
            // callback b.
            case 1: {
                ((androidx.room.f_2) this.target).b.onQuery("TRANSACTION SUCCESSFUL", Collections.emptyList());
                break;
            }
            case 2: {
                androidx.room.i_2 statement = (androidx.room.i_2) this.target;
                // Identical to kind 1 of TaskRunnable, so either runnable can be posted to make
                // this report.
                statement.b.onQuery(statement.c, statement.d);
                break;
            }
            case 3: {
                final InStreamActivity.AdListener adListener = (InStreamActivity.AdListener) this.target;
                // The ad timed out: record the event, stop the sleep timer, then hide the root
                // view and close the in-stream screen.
                Analytics.getInstance().sendEvent("advert", "timeout", "instream", 0L);
                InStreamActivity activity = adListener.outer;
                // Cancel the pending sleep timer before closing the screen.
                Logger.d("INS cancelSleepTimer()");
                Handler sleepTimerHandler = activity.sleepTimerHandler;
                // The handler may not have been created; only an existing handler can hold the
                // pending sleep callback to remove.
                if (sleepTimerHandler != null) {
                    sleepTimerHandler.removeCallbacks(activity.sleepTimerRunnable);
                }
                adListener.outer.findViewById(IdRes.root).setVisibility(View.GONE);
                adListener.outer.finish();
                break;
            }
            case 4: {
                final MainActivity mainActivity = (MainActivity) this.target;
                // Each overlay is hidden only if its flag says it was shown, and the flags
                // themselves are left unchanged here.
                if (mainActivity.playBarInfoShown) {
                    mainActivity.findViewById(IdRes.lytPlayBarInfo).setVisibility(View.GONE);
                }
                if (mainActivity.gdprConsentShown) {
                    mainActivity.findViewById(IdRes.lytGdprConsent).setVisibility(View.GONE);
                    break;
                }
                break;
            }
            case 5: {
                SearchResultsAdapter.StationViewHolder holder = (SearchResultsAdapter.StationViewHolder) this.target;
                int flag = SearchResultsAdapter.StationViewHolder.DEFAULT_FLAG;
                holder.updatePlayState();
                break;
            }
            case 6: {
                WorkInitializer initializer = (WorkInitializer) this.target;
                // Runs MultiCallback kind 2 inside the guard's critical section; that kind's
                // execute schedules every active transport context.
                initializer.guard.runCriticalSection(new MultiCallback(initializer, 2));
                break;
            }
            case 7: {
                StreamVolumeManager volumeManager = (StreamVolumeManager) this.target;
                int flags = StreamVolumeManager.VolumeChangeReceiver.VOLUME_FLAGS;
                volumeManager.updateVolumeAndNotifyIfChanged();
                break;
            }
            case 8: {
                PlayerControlView controlView = (PlayerControlView) this.target;
                int timeout = PlayerControlView.DEFAULT_SHOW_TIMEOUT_MS;
                controlView.i();
                break;
            }
            default: {
                // The surface is first detached from the player's video component, then the
                // texture and surface are released and both fields cleared.
                SphericalGLSurfaceView surfaceView = (SphericalGLSurfaceView) this.target;
                Surface surface = surfaceView.surface;
                // Nothing is released unless a surface exists, so the texture is left alone when
                // the surface is null. Because the fields are nulled at the end, a second run
                // finds no surface and does nothing.
                if (surface != null) {
                    Player.VideoComponent videoComponent = surfaceView.videoComponent;
                    if (videoComponent != null) {
                        videoComponent.clearVideoSurface(surface);
                    }
                    SurfaceTexture surfaceTexture = surfaceView.surfaceTexture;
                    Surface currentSurface = surfaceView.surface;
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                    if (currentSurface != null) {
                        currentSurface.release();
                    }
                    surfaceView.surfaceTexture = null;
                    surfaceView.surface = null;
                }
                break;
            }
        }
    }
}
