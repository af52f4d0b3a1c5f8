/*
 * Defers one of several unrelated actions until a thread runs it: the constructor stores two
 * untyped operands and a mode, and run() casts x and y to the types that mode expects. Modes 0 to
 * 3 report an SQL string with no arguments, apply a seek map to a media source, install an ad
 * playback state, or attach a view to a parent. Every other mode loads an on-demand item. Operands
 * that do not match the mode make run() throw ClassCastException.
 */
package app.database.work;

import android.view.View;
import android.view.ViewGroup;

import pk.AppUtils;
import app.strings.StringResources;

import com.google.android.exoplayer2.source.ads.obfuscated.AdsMediaSource;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandPlayer;

import com.google.android.exoplayer2.extractor.SeekMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public final class DeferredActionTask implements Runnable {
    public final int mode;
    public final Object x;
    public final Object y;

    public DeferredActionTask(Object a, Object b, int m) {
        this.mode = m;
        this.x = a;
        this.y = b;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                androidx.room.f_2 db = (androidx.room.f_2) x;
                String sql = (String) y;
                db.b.onQuery(sql, Collections.emptyList());
                break;
            case 1:
                com.google.android.exoplayer2.source.m_2 mediaSource = (com.google.android.exoplayer2.source.m_2) x;
                SeekMap timeline = (SeekMap) y;
                // When r is non-null the supplied map is replaced by an unseekable one, but the
                // duration and seekability reported below are still read from the supplied map.
                mediaSource.y = mediaSource.r == null ? timeline : new SeekMap.Unseekable(-9223372036854775807L);
                mediaSource.z = timeline.getDurationUs();
                // A is true only when F is -1 and the map's duration equals the same sentinel
                // passed to Unseekable above; A then picks 7 rather than 1 for B.
                mediaSource.A = mediaSource.F == -1L && timeline.getDurationUs() == -9223372036854775807L;
                mediaSource.B = mediaSource.A ? 7 : 1;
                ((com.google.android.exoplayer2.source.ProgressiveMediaSource) mediaSource.g).onSourceInfoRefreshed(mediaSource.z, timeline.isSeekable(), mediaSource.A);
                if (!mediaSource.v) { mediaSource.e(); }
                break;
            case 2:
                AdsMediaSource.c_2 outer = (AdsMediaSource.c_2) x;
                com.google.android.exoplayer2.source.ads.AdPlaybackState adPlaybackState = (com.google.android.exoplayer2.source.ads.AdPlaybackState) y;
                if (!outer.b) {
                    AdsMediaSource outerParent = outer.this$0;
                    // The t array is allocated only for the first state, while s is still null;
                    // later states keep the existing rows. Arrays.fill stores one shared
                    // zero-length array in every row, one row per ad group.
                    if (outerParent.s == null) {
                        outerParent.t = new AdsMediaSource.a_2[adPlaybackState.adGroupCount][];
                        Arrays.fill(outerParent.t, new AdsMediaSource.a_2[0]);
                    }
                    outerParent.s = adPlaybackState;
                    outerParent.m();
                    outerParent.n();
                }
                break;
            case 3:
                View contentParent = (View) x;
                ViewGroup viewParent = (ViewGroup) y;
                // Fresh params replace any the view had; -1 for height and width is MATCH_PARENT,
                // so the view fills the parent it is added to.
                contentParent.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                contentParent.getLayoutParams().height = -1;
                contentParent.getLayoutParams().width = -1;
                contentParent.bringToFront();
                contentParent.requestLayout();
                // addView throws IllegalStateException if the view already has a parent, so
                // contentParent must be detached beforehand.
                viewParent.addView(contentParent);
                break;
            default:
                OnDemandPlayer player = (OnDemandPlayer) x;
                OnDemandItem onDemandItem = (OnDemandItem) y;
                // A null player throws here, outside the try, so the exception leaves run()
                // instead of reaching the catch.
                Objects.requireNonNull(player);
                try {
                    if (!player.minimalNotifications && player.notify != null) {
                        player.notify.createNotification(12345678, player.notificationIcon, player.notificationBitmap, player.context.getString(StringResources.notification_buffering), onDemandItem.title, onDemandItem.description, player.isPlaying(), player.paused);
                    }
                    String url = onDemandItem.hqUrl;
                    // hqUrl is kept unless an lqUrl exists and the device is on neither Wi-Fi nor
                    // LAN.
                    if (onDemandItem.lqUrl != null) {
                        if (!AppUtils.isNetworkWiFiOrLan(player.context)) {
                            url = onDemandItem.lqUrl;
                        }
                    }
                    if (player.urlDecorationListener == null) {
                        player.onOnDemandUrlDecorated(url);
                    } else {
                        player.urlDecorationListener.decorateOnDemandUrl(url, player);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                    // Any failure in the notification, the URL choice or the decoration, including
                    // a null item, ends here and clears stopping.
                    player.stopping = false;
                }
                break;
        }
    }
}
