/*
 * Defers one of several unrelated actions, chosen by mode, until a thread runs it; run() casts the
 * stored x and y to what that mode needs. The modes report an SQL string, show a consent layout,
 * finish a scheduled job, apply a playback update to a player, forward DRM and video events to
 * listeners, and hand a provider to a deferred handler once. The default builds and prepares a
 * media source for an on-demand item. Operands that do not match the mode make run() throw
 * ClassCastException.
 */
package app.database.work;

import android.app.job.JobParameters;
import android.net.Uri;
import android.widget.LinearLayout;

import pk.AppUtils;
import app.playback.OkHttpSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import com.bratebex.listen.controller.activity.MainActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.obfuscated.JobInfoSchedulerService;
import com.google.android.exoplayer2.offline.obfuscated.DownloadService;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandPlayer;
import com.renvolia.framework.player.OnDemandServiceBinder;

import components.EmptyProvider;
import components.OptionalProvider;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import okhttp3.OkHttpClient;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.Protocol;

import playercore.PlayerImpl;
import playercore.PlayerInternal;
import playercore.PlaylistTimeline;
import playercore.Timeline;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import video.VideoListener;

public final class MultiActionTask implements Runnable {
    public final int mode;
    public final Object x;
    public final Object y;

    public MultiActionTask(Object a, Object b, int m) {
        this.mode = m;
        this.x = a;
        this.y = b;
    }

    @Override
    public final void run() {
        switch (mode) {
            // The argument list here is a new, empty, mutable ArrayList.
            case 0:
                ((androidx.room.f_2) x).b.onQuery((String) y, new ArrayList<>(0));
                break;
            case 1:
                int cookiePolicyCounter = MainActivity.NO_PAGE;
                ((MainActivity) x).showGdprConsent((LinearLayout) y);
                break;
            case 2:
                // Passing false tells JobScheduler the job is done and should not be rescheduled.
                int nextJobTick = JobInfoSchedulerService.a;
                ((JobInfoSchedulerService) x).jobFinished((JobParameters) y, false);
                break;
            case 3:
                int i = 0;
                PlayerImpl exoPlayer = (PlayerImpl) x;
                PlayerInternal.PlaybackInfoUpdate eventInfo = (PlayerInternal.PlaybackInfoUpdate) y;
                // Acks are subtracted and the update is applied only when the count reaches zero:
                // with 3 pending, an update carrying 2 leaves 1 and only records discontinuity and
                // reason flags; a later update carrying 1 brings it to 0 and applies.
                int pendingOperationAcks = exoPlayer.pendingOperationAcks - eventInfo.operationAcks;
                exoPlayer.pendingOperationAcks = pendingOperationAcks;
                if (eventInfo.positionDiscontinuity) {
                    exoPlayer.hasPendingDiscontinuity = true;
                    exoPlayer.pendingDiscontinuityReason = eventInfo.discontinuityReason;
                }
                if (eventInfo.hasPlayWhenReadyChangeReason) {
                    exoPlayer.pendingPlayWhenReadyChangeReason = eventInfo.playWhenReadyChangeReason;
                }
                if (pendingOperationAcks == 0) {
                    Timeline timeline = eventInfo.playbackInfo.timeline;
                    if (!exoPlayer.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        exoPlayer.maskingWindowIndex = -1;
                        exoPlayer.maskingWindowPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List timelines = Arrays.asList(((PlaylistTimeline) timeline).timelines);
                        // The update's timeline must have exactly one child per media source
                        // holder, or checkState throws IllegalStateException; each child is then
                        // copied to the holder at the same index.
                        Assertions.checkState(timelines.size() == exoPlayer.mediaSourceHolders.size());
                        while (i < timelines.size()) {
                            exoPlayer.mediaSourceHolders.get(i).timeline = (Timeline) timelines.get(i);
                            ++i;
                        }
                    }
                    // The pending flag is read and cleared before updatePlaybackInfo, so a
                    // discontinuity collected over several updates is reported once.
                    boolean positionDiscontinuity = exoPlayer.hasPendingDiscontinuity;
                    exoPlayer.hasPendingDiscontinuity = false;
                    exoPlayer.updatePlaybackInfo(eventInfo.playbackInfo, positionDiscontinuity, exoPlayer.pendingDiscontinuityReason, 1, exoPlayer.pendingPlayWhenReadyChangeReason, false);
                }
                break;
            case 4:
                com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher dispatcher = (com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher) x;
                ((com.google.android.exoplayer2.drm.DrmSessionEventListener) y).onDrmKeysRestored(dispatcher.windowIndex, dispatcher.mediaPeriodId);
                break;
            case 5:
                DownloadService.b_2 binder = (DownloadService.b_2) x;
                DownloadService service = (DownloadService) y;
                List<?> downloads = binder.b.getCurrentDownloads();
                String action = DownloadService.ACTION_INIT;
                Objects.requireNonNull(service);
                break;
            case 6:
                VideoListener.EventDispatcher videoDispatcher = (VideoListener.EventDispatcher) x;
                DecoderCounters counters = (DecoderCounters) y;
                Objects.requireNonNull(videoDispatcher);
                // Counters are brought up to date before the listener reads them.
                counters.ensureUpdated();
                // castNonNull returns its argument unchanged, so a null listener still fails here
                // with NullPointerException.
                Util.castNonNull(videoDispatcher.listener).onVideoDisabled(counters);
                break;
            case 7:
                OptionalProvider helper = (OptionalProvider) x;
                Provider messagingToken = (Provider) y;
                // Once delegate is no longer the empty placeholder a provider has already been
                // set, and a second call throws.
                if (helper.delegate != EmptyProvider.INSTANCE) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                Deferred.DeferredHandler consumer;
                // The handler swap and delegate assignment happen under the helper's lock; the
                // handler is invoked only after the lock is released.
                synchronized (helper) {
                    consumer = helper.handler;
                    helper.handler = null;
                    helper.delegate = messagingToken;
                }
                consumer.handle(messagingToken);
                break;
            default:
                OnDemandPlayer player = (OnDemandPlayer) x;
                OnDemandItem onDemandItem = (OnDemandItem) y;
                Objects.requireNonNull(player);
                try {
                    // hqUrl is kept unless an lqUrl exists and the network is neither Wi-Fi nor
                    // LAN.
                    String url = onDemandItem.hqUrl;
                    if (onDemandItem.lqUrl != null) {
                        if (!AppUtils.isNetworkWiFiOrLan(player.context)) {
                            url = onDemandItem.lqUrl;
                        }
                    }
                    com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory = null;
                    if (url.startsWith("http")) {
                        dataSourceFactory = player.createHttpDataSourceFactory();
                    } else if (url.startsWith("file")) {
                        dataSourceFactory = player.createFileDataSourceFactory(url);
                    } else if (url.startsWith("content")) {
                        dataSourceFactory = player.createContentDataSourceFactory(url);
                    }

                    ArrayList<Protocol> protocols = new ArrayList<>();
                    protocols.add(Protocol.HTTP_1_1);
                    // A client derived from the shared OkHttpClient in
                    // OnDemandServiceBinder.logger, limited to HTTP/1.1; only the HLS branch uses
                    // it.
                    OkHttpClient okClient = OnDemandServiceBinder.logger.newBuilder().protocols(protocols).build();

                    com.google.android.exoplayer2.source.MediaSource mediaSource;
                    // HLS items load through OkHttpSourceFactory with that client and the player's
                    // user agent, ignoring dataSourceFactory; all others use dataSourceFactory
                    // with the default extractors.
                    if (AppUtils.isHLS(onDemandItem.mimeType, url)) {
                        OkHttpSourceFactory hlsDataSourceFactory = new OkHttpSourceFactory(okClient, player.getUserAgent(), null);
                        mediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory).createMediaSource(Uri.parse(url));
                    } else {
                        DefaultExtractorsFactory mp3ExtractorsFactory = new DefaultExtractorsFactory();
                        mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory, mp3ExtractorsFactory).createMediaSource(Uri.parse(url));
                    }
                    player.gaplessPlayer.addListener(player.readyListener);
                    // playWhenReady is cleared before prepare, so preparing does not start
                    // playback; readyListener is added first so it receives the state changes that
                    // preparation causes.
                    player.gaplessPlayer.setPlayWhenReady(false);
                    player.gaplessPlayer.prepare(mediaSource);
                    player.playerReady = false;
                } catch (Exception e) {
                    e.getMessage();
                    // Failures are printed and otherwise ignored; player state stays as it was
                    // when the failing step threw.
                    e.printStackTrace();
                }
        }
    }
}
