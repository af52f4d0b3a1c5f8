/*
 * Links ad-session events to per-view video models, keyed by an integer video view id. Five static
 * maps hold, for each id, the registered model, a weak reference to the player, the current ad
 * data, the ad base manager and the last play state. Data that arrives before a model registers is
 * kept there and replayed to it in registerVideoModel. onEventReceived updates the maps on
 * lifecycle events and pushes the matching state to any registered model and to the player's
 * surface. The player calls back into onVideoSizeChanged, which finds the model by a reverse
 * lookup over the player map.
 */
package ad.video.connector;

import android.view.Surface;

import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.module.AdBaseManagerForModules;
import com.ad.core.module.AdDataForModules;
import com.ad.core.module.ModuleConnector;
import com.ad.core.module.ModuleEvent;
import com.ad.core.video.AdVideoPlayState;
import com.obleno.common.AdPlayer;
import com.obleno.common.video.AdVideoState;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AdVideoConnector implements ModuleConnector, AdPlayer.Listener {
    /**
     * This single shared object is what gets added to and removed from each player as a listener,
     * so a later removeListener call matches the earlier addListener by identity.
     */
    public static final AdVideoConnector INSTANCE = new AdVideoConnector();
    /**
     * The maps are plain LinkedHashMaps. The lookup in onVideoSizeChanged walks keys in insertion
     * order, so the first id whose player matches wins.
     */
    public static final Map<Integer, AdVideoModel> videoViewIdToVideoModel = new LinkedHashMap();
    /**
     * Players are held weakly. A cleared reference returns null from get(), and every reader
     * treats that the same as having no player.
     */
    public static final Map<Integer, WeakReference<AdPlayer>> videoViewIdToAdPlayer = new LinkedHashMap();
    /**
     * Holds the ad now playing. DidStartPlaying sets it, and DidFinishPlaying puts null while
     * keeping the key.
     */
    public static final Map<Integer, AdDataForModules> videoViewIdToAdData = new LinkedHashMap();
    /**
     * FirstAdWillInitialize stores the manager here. AllAdsCompleted puts null rather than
     * removing the key.
     */
    public static final Map<Integer, AdBaseManagerForModules> videoViewIdToAdBaseManager = new LinkedHashMap();
    /**
     * Holds the last state per id: IDLE after Initialized and DidFinishPlaying, PLAYING after
     * DidStartPlaying and DidFinishBuffering, and BUFFERING after WillStartBuffering.
     */
    public static final Map<Integer, AdVideoPlayState> videoViewIdToPlayState = new LinkedHashMap();

    /**
     * Returns the shared static map itself, so any change a caller makes shows up in the
     * connector's own lookups.
     */
    public final Map<Integer, AdVideoModel> getVideoViewIdToVideoModelMapping$obleno_core_release() {
        return videoViewIdToVideoModel;
    }

    public final Map<Integer, WeakReference<AdPlayer>> getVideoViewIdToAdPlayerMapping$obleno_core_release() {
        return videoViewIdToAdPlayer;
    }

    public final Map<Integer, AdDataForModules> getVideoViewIdToAdData$obleno_core_release() {
        return videoViewIdToAdData;
    }

    public final Map<Integer, AdBaseManagerForModules> getVideoViewIdToAdBaseManager$obleno_core_release() {
        return videoViewIdToAdBaseManager;
    }

    public final Map<Integer, AdVideoPlayState> getVideoViewIdPlayState$obleno_core_release() {
        return videoViewIdToPlayState;
    }

    /**
     * Only the model, player and ad-data maps are cleared. Base-manager and play-state entries
     * stay, so a model registered afterwards can still pick them up.
     */
    public final void cleanup$obleno_core_release() {
        videoViewIdToVideoModel.clear();
        videoViewIdToAdPlayer.clear();
        videoViewIdToAdData.clear();
    }

    public final void unregisterVideoModel$obleno_core_release(int i) {
        // The detach has to run before the removal, because detachSurface finds the surface by
        // looking this model up in videoViewIdToVideoModel.
        detachSurface$obleno_core_release(i);
        videoViewIdToVideoModel.remove(Integer.valueOf(i));
    }

    /**
     * Any earlier model under the same id is replaced without being detached. The new model's
     * surface then goes to the player, and state recorded before registration is back-filled.
     */
    public final void registerVideoModel$obleno_core_release(int i, AdVideoModel adVideoModel) {
        Intrinsics.checkNotNullParameter(adVideoModel, "adVideoModel");
        videoViewIdToVideoModel.put(Integer.valueOf(i), adVideoModel);
        // This runs after the put, so a later detachSurface for this id finds this model.
        attachSurface$obleno_core_release(i, adVideoModel);
        // Back-fill happens only while the model has no ad data. A model that already carries data
        // gets no click-through, size or state replay here.
        if (adVideoModel.getAdDataForModules$obleno_core_release() == null) {
            Map<Integer, AdDataForModules> map = videoViewIdToAdData;
            adVideoModel.setAdDataForModules$obleno_core_release(map.get(Integer.valueOf(i)));
            AdDataForModules adDataForModules = adVideoModel.getAdDataForModules$obleno_core_release();
            String videoClickThroughUrlString = adDataForModules == null ? null : adDataForModules.getVideoClickThroughUrlString();
            // With no stored ad data, the click-through is set to null.
            adVideoModel.changeVideoClickThrough$obleno_core_release(videoClickThroughUrlString);
            AdDataForModules adDataForModules2 = map.get(Integer.valueOf(i));
            int height = 0;
            Integer adWidth;
            // A missing ad or a missing dimension counts as 0. For example, stored width 640 with
            // a null height reports a size of 640x0.
            int intValue = (adDataForModules2 == null || (adWidth = adDataForModules2.getWidth()) == null) ? 0 : adWidth.intValue();
            AdDataForModules adDataForModules3 = map.get(Integer.valueOf(i));
            Integer adHeight;
            if (adDataForModules3 != null && (adHeight = adDataForModules3.getHeight()) != null) {
                height = adHeight.intValue();
            }
            adVideoModel.onVideoSizeChanged$obleno_core_release(intValue, height);
            // With no stored state, for example before Initialized arrives, the model is told
            // IDLE.
            AdVideoPlayState adVideoPlayState = videoViewIdToPlayState.get(Integer.valueOf(i));
            if (adVideoPlayState == null) {
                adVideoPlayState = AdVideoPlayState.IDLE;
            }
            adVideoModel.onVideoPlayStateChanged$obleno_core_release(adVideoPlayState);
        }
        // This manager back-fill is independent of the ad-data branch. A null entry left by
        // AllAdsCompleted leaves the model's manager unset.
        if (adVideoModel.getAdBaseManagerForModules$obleno_core_release() == null) {
            Map<Integer, AdBaseManagerForModules> map2 = videoViewIdToAdBaseManager;
            if (map2.get(Integer.valueOf(i)) != null) {
                adVideoModel.setAdBaseManagerForModules$obleno_core_release(map2.get(Integer.valueOf(i)));
            }
        }
    }

    /**
     * Does nothing until the model has a surface. Otherwise it adds INSTANCE as the player's
     * listener and hands the player the surface. With no live player only the log line runs, and
     * DidStartPlaying sets the surface again later.
     */
    public final void attachSurface$obleno_core_release(int i, AdVideoModel adVideoModel) {
        Intrinsics.checkNotNullParameter(adVideoModel, "adVideoModel");
        AdPlayer adPlayer;
        Surface videoSurface$obleno_core_release = adVideoModel.getVideoSurface$obleno_core_release();
        if (videoSurface$obleno_core_release != null) {
            WeakReference<AdPlayer> weakReference = videoViewIdToAdPlayer.get(Integer.valueOf(i));
            if (weakReference == null) {
                adPlayer = null;
            } else {
                adPlayer = weakReference.get();
            }
            if (adPlayer != null) {
                adPlayer.addListener(INSTANCE);
            }
            // Writes the id, the surface, whether the surface is valid and the player (or null) to
            // standard output.
            System.out.println(Intrinsics.stringPlus("AdVideoConnector::attachSurface(" + i + ") " + videoSurface$obleno_core_release + '(' + videoSurface$obleno_core_release.isValid() + ") ", adPlayer));
            if (adPlayer != null) {
                adPlayer.setVideoSurface(videoSurface$obleno_core_release);
            }
        }
    }

    /**
     * Works only while a model is still registered under i and holds a surface. It then clears
     * that surface from the player and removes INSTANCE as the player's listener.
     */
    public final void detachSurface$obleno_core_release(int i) {
        AdPlayer adPlayer;
        Surface videoSurface$obleno_core_release;
        AdVideoModel adVideoModel = videoViewIdToVideoModel.get(Integer.valueOf(i));
        if (adVideoModel != null && (videoSurface$obleno_core_release = adVideoModel.getVideoSurface$obleno_core_release()) != null) {
            WeakReference<AdPlayer> weakReference = videoViewIdToAdPlayer.get(Integer.valueOf(i));
            if (weakReference == null) {
                adPlayer = null;
            } else {
                adPlayer = weakReference.get();
            }
            StringBuilder sb = new StringBuilder();
            sb.append("AdVideoConnector::detachSurface(");
            sb.append(i);
            sb.append(") ");
            sb.append(videoSurface$obleno_core_release);
            sb.append('(');
            sb.append(videoSurface$obleno_core_release.isValid());
            sb.append(") ");
            sb.append(adPlayer);
            System.out.println(sb.toString());
            if (adPlayer != null) {
                adPlayer.clearVideoSurface(videoSurface$obleno_core_release);
            }
            if (adPlayer != null) {
                adPlayer.removeListener(INSTANCE);
            }
        }
    }

    /**
     * Passes the view's state to its player. Nothing happens when no player is stored or the weak
     * reference has been cleared.
     */
    public final void didChangedVideoState$obleno_core_release(int i, AdVideoState videoState) {
        Intrinsics.checkNotNullParameter(videoState, "videoState");
        AdPlayer adPlayer = null;
        WeakReference<AdPlayer> weakReference = videoViewIdToAdPlayer.get(Integer.valueOf(i));
        if (weakReference != null) {
            adPlayer = weakReference.get();
        }
        if (adPlayer != null) {
            adPlayer.setVideoState(videoState);
        }
    }

    /**
     * Branches on the event type. Each branch reads the view id from the event's base manager and
     * does nothing when that id is null. Event types other than the seven handled here are
     * ignored.
     */
    @Override // com.ad.core.module.ModuleConnector
    public void onEventReceived(ModuleEvent moduleEvent) {
        Surface videoSurface$obleno_core_release;
        Intrinsics.checkNotNullParameter(moduleEvent, "event");
        AdEvent.Type type2 = moduleEvent.getType();
        // On the first ad of a session: store the manager, store its player, register as the
        // player's listener, and push the model's current video state to the player.
        if (Intrinsics.areEqual(type2, AdEvent.Type.State.FirstAdWillInitialize.INSTANCE)) {
            Integer videoViewId = moduleEvent.getAdBaseManagerForModules().getVideoViewId();
            if (videoViewId != null) {
                int intValue = videoViewId.intValue();
                videoViewIdToAdBaseManager.put(Integer.valueOf(intValue), moduleEvent.getAdBaseManagerForModules());
                AdVideoModel adVideoModel2 = videoViewIdToVideoModel.get(Integer.valueOf(intValue));
                if (adVideoModel2 != null) {
                    adVideoModel2.setAdBaseManagerForModules$obleno_core_release(moduleEvent.getAdBaseManagerForModules());
                }
                AdPlayer adPlayer2 = moduleEvent.getAdBaseManagerForModules().getAdPlayer();
                if (adPlayer2 != null) {
                    // The player is stored only when the manager has one. Otherwise an older entry
                    // for this id stays in place.
                    videoViewIdToAdPlayer.put(Integer.valueOf(intValue), new WeakReference<>(adPlayer2));
                    adPlayer2.addListener(INSTANCE);
                    AdVideoModel adVideoModel3 = videoViewIdToVideoModel.get(Integer.valueOf(intValue));
                    if (adVideoModel3 != null) {
                        // State is synced to the player only when a model is already registered
                        // for this id.
                        adPlayer2.setVideoState(adVideoModel3.getVideoState$obleno_core_release());
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // Initialized resets the stored state to IDLE, even if an earlier ad left it at PLAYING or
        // BUFFERING.
        if (Intrinsics.areEqual(type2, AdEvent.Type.State.Initialized.INSTANCE)) {
            Integer videoViewId2 = moduleEvent.getAdBaseManagerForModules().getVideoViewId();
            if (videoViewId2 == null) {
                return;
            }
            int intValue2 = videoViewId2.intValue();
            Map<Integer, AdVideoPlayState> map = videoViewIdToPlayState;
            Integer valueOf = Integer.valueOf(intValue2);
            AdVideoPlayState adVideoPlayState = AdVideoPlayState.IDLE;
            map.put(valueOf, adVideoPlayState);
            AdVideoModel adVideoModel4 = videoViewIdToVideoModel.get(Integer.valueOf(intValue2));
            if (adVideoModel4 == null) {
                return;
            }
            adVideoModel4.onVideoPlayStateChanged$obleno_core_release(adVideoPlayState);
        } else if (Intrinsics.areEqual(type2, AdEvent.Type.State.AllAdsCompleted.INSTANCE)) {
            // When all ads are done: detach the player, drop its stored reference, and null the
            // manager in both the map and the model. Surface and play state are left untouched.
            Integer videoViewId3 = moduleEvent.getAdBaseManagerForModules().getVideoViewId();
            if (videoViewId3 != null) {
                int intValue3 = videoViewId3.intValue();
                AdPlayer adPlayer3 = moduleEvent.getAdBaseManagerForModules().getAdPlayer();
                if (adPlayer3 != null) {
                    // The player comes from the event, not the map, so it is detached even if the
                    // weak reference has already been cleared.
                    adPlayer3.setVideoState(null);
                    adPlayer3.removeListener(INSTANCE);
                }
                videoViewIdToAdPlayer.remove(Integer.valueOf(intValue3));
                // Putting null keeps the key. registerVideoModel's null check then skips
                // back-filling a manager.
                videoViewIdToAdBaseManager.put(Integer.valueOf(intValue3), null);
                AdVideoModel adVideoModel5 = videoViewIdToVideoModel.get(Integer.valueOf(intValue3));
                if (adVideoModel5 != null) {
                    adVideoModel5.setAdBaseManagerForModules$obleno_core_release(null);
                }
            }
        } else if (Intrinsics.areEqual(type2, AdEvent.Type.State.DidStartPlaying.INSTANCE)) {
            // Ad data and PLAYING are stored before the model is touched, so a model that
            // registers mid-ad is back-filled with both.
            Integer videoViewId4 = moduleEvent.getAdBaseManagerForModules().getVideoViewId();
            if (videoViewId4 != null) {
                int intValue4 = videoViewId4.intValue();
                videoViewIdToAdData.put(Integer.valueOf(intValue4), moduleEvent.getAd());
                Map<Integer, AdVideoPlayState> map2 = videoViewIdToPlayState;
                Integer valueOf2 = Integer.valueOf(intValue4);
                AdVideoPlayState adVideoPlayState2 = AdVideoPlayState.PLAYING;
                map2.put(valueOf2, adVideoPlayState2);
                AdVideoModel adVideoModel6 = videoViewIdToVideoModel.get(Integer.valueOf(intValue4));
                // The surface is handed to the player again on each start, because
                // DidFinishPlaying clears it from the player after every ad.
                if (adVideoModel6 != null && (videoSurface$obleno_core_release = adVideoModel6.getVideoSurface$obleno_core_release()) != null) {
                    System.out.println("AdVideoConnector::DidStartPlaying(" + intValue4 + ") " + videoSurface$obleno_core_release + '(' + videoSurface$obleno_core_release.isValid() + ')');
                    WeakReference<AdPlayer> weakReference = videoViewIdToAdPlayer.get(Integer.valueOf(intValue4));
                    AdPlayer adPlayer4 = weakReference == null ? null : weakReference.get();
                    if (adPlayer4 != null) {
                        adPlayer4.setVideoSurface(videoSurface$obleno_core_release);
                    }
                }
                // The model hears these in a fixed order: ad data, click-through, started, then
                // the state change to PLAYING.
                if (adVideoModel6 != null) {
                    adVideoModel6.setAdDataForModules$obleno_core_release(moduleEvent.getAd());
                }
                if (adVideoModel6 != null) {
                    AdDataForModules ad2 = moduleEvent.getAd();
                    adVideoModel6.changeVideoClickThrough$obleno_core_release(ad2 == null ? null : ad2.getVideoClickThroughUrlString());
                }
                if (adVideoModel6 != null) {
                    adVideoModel6.onVideoStarted$obleno_core_release();
                }
                if (adVideoModel6 == null) {
                    return;
                }
                adVideoModel6.onVideoPlayStateChanged$obleno_core_release(adVideoPlayState2);
            }
        } else if (Intrinsics.areEqual(type2, AdEvent.Type.State.DidFinishPlaying.INSTANCE)) {
            // Stored ad data becomes null, so a model registering between ads takes the back-fill
            // branch with a null click-through and a size of 0x0.
            Integer videoViewId5 = moduleEvent.getAdBaseManagerForModules().getVideoViewId();
            if (videoViewId5 != null) {
                int intValue5 = videoViewId5.intValue();
                videoViewIdToAdData.put(Integer.valueOf(intValue5), null);
                Map<Integer, AdVideoPlayState> map3 = videoViewIdToPlayState;
                Integer valueOf3 = Integer.valueOf(intValue5);
                AdVideoPlayState adVideoPlayState3 = AdVideoPlayState.IDLE;
                map3.put(valueOf3, adVideoPlayState3);
                AdVideoModel adVideoModel7 = videoViewIdToVideoModel.get(Integer.valueOf(intValue5));
                // Click-through and ad data are cleared before the surface is taken from the
                // player. onVideoEnded comes before the IDLE state change.
                if (adVideoModel7 != null) {
                    adVideoModel7.changeVideoClickThrough$obleno_core_release(null);
                    adVideoModel7.setAdDataForModules$obleno_core_release(null);
                    Surface videoSurface$obleno_core_release2 = adVideoModel7.getVideoSurface$obleno_core_release();
                    if (videoSurface$obleno_core_release2 != null) {
                        System.out.println("AdVideoConnector::DidFinishPlaying(" + intValue5 + ") " + videoSurface$obleno_core_release2 + '(' + videoSurface$obleno_core_release2.isValid() + ')');
                        WeakReference<AdPlayer> weakReference2 = videoViewIdToAdPlayer.get(Integer.valueOf(intValue5));
                        AdPlayer adPlayer5 = weakReference2 == null ? null : weakReference2.get();
                        if (adPlayer5 != null) {
                            adPlayer5.clearVideoSurface(videoSurface$obleno_core_release2);
                        }
                    }
                    adVideoModel7.onVideoEnded$obleno_core_release();
                    adVideoModel7.onVideoPlayStateChanged$obleno_core_release(adVideoPlayState3);
                }
            }
        } else if (Intrinsics.areEqual(type2, AdEvent.Type.State.WillStartBuffering.INSTANCE)) {
            // BUFFERING is stored even when no model exists, so a model that registers later is
            // told BUFFERING.
            Integer videoViewId6 = moduleEvent.getAdBaseManagerForModules().getVideoViewId();
            if (videoViewId6 == null) {
                return;
            }
            int intValue6 = videoViewId6.intValue();
            videoViewIdToPlayState.put(Integer.valueOf(intValue6), AdVideoPlayState.BUFFERING);
            AdVideoModel adVideoModel8 = videoViewIdToVideoModel.get(Integer.valueOf(intValue6));
            if (adVideoModel8 == null) {
                return;
            }
            adVideoModel8.onVideoBufferingStart$obleno_core_release();
            adVideoModel8.onVideoPlayStateChanged$obleno_core_release(AdVideoPlayState.BUFFERING);
        } else if (Intrinsics.areEqual(type2, AdEvent.Type.State.DidFinishBuffering.INSTANCE)) {
            Integer videoViewId7 = moduleEvent.getAdBaseManagerForModules().getVideoViewId();
            if (videoViewId7 == null) {
                return;
            }
            int intValue7 = videoViewId7.intValue();
            // After buffering the state is set back to PLAYING.
            videoViewIdToPlayState.put(Integer.valueOf(intValue7), AdVideoPlayState.PLAYING);
            AdVideoModel adVideoModel9 = videoViewIdToVideoModel.get(Integer.valueOf(intValue7));
            if (adVideoModel9 == null) {
                return;
            }
            // The model hears the buffering end before the PLAYING state change, the same order as
            // on buffering start.
            adVideoModel9.onVideoBufferingEnd$obleno_core_release();
            adVideoModel9.onVideoPlayStateChanged$obleno_core_release(AdVideoPlayState.PLAYING);
        }
    }

    /**
     * The manager passed here is not stored. The manager map is filled only from
     * FirstAdWillInitialize events.
     */
    @Override // com.ad.core.module.ModuleConnector
    public void onReceivedAdBaseManagerForModules(AdBaseManagerForModules adBaseManagerForModules) {
        Intrinsics.checkNotNullParameter(adBaseManagerForModules, "adBaseManagerForModules");
    }

    /**
     * The player callbacks from here through onSeekToTrackEnd take no action. Of the listener
     * methods, only onVideoSizeChanged forwards anything to a model.
     */
    @Override // com.obleno.common.AdPlayer.Listener
    public void onPlay() {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onPause() {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onResume() {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onBuffering() {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onBufferingFinished() {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onEnded() {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onMetadata(List<AdPlayer.MetadataItem> list) {
        // The Kotlin parameter check throws NullPointerException if the player passes a null list.
        Intrinsics.checkNotNullParameter(list, "metadataList");
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onLoading(Integer num) {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onLoadingFinished(Integer num) {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onError(String str) {
        // The Kotlin parameter check throws NullPointerException on a null error string.
        Intrinsics.checkNotNullParameter(str, "error");
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onVolumeChanged(float f) {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onTrackChanged(int i) {
    }

    @Override // com.obleno.common.AdPlayer.Listener
    public void onSeekToTrackEnd(int i) {
    }

    /**
     * Gives the reported width and height to the model of the first id whose player is this exact
     * instance. If nothing matches or no model is registered, the size is dropped. For example, a
     * 1280x720 report from an untracked player changes nothing.
     */
    @Override
    public void onVideoSizeChanged(AdPlayer adPlayer, int i, int i2) {
        Intrinsics.checkNotNullParameter(adPlayer, "player");
        // find the video view id whose player reported the size change
        Iterator<Integer> it2 = videoViewIdToAdPlayer.keySet().iterator();
        Object obj = null;
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            Object next = it2.next();
            int intValue = ((Number) next).intValue();
            WeakReference<AdPlayer> weakReference = videoViewIdToAdPlayer.get(Integer.valueOf(intValue));
            // A cleared weak reference yields null here, which never equals the non-null player
            // argument, so stale entries are skipped.
            if (Intrinsics.areEqual(weakReference == null ? null : weakReference.get(), adPlayer)) {
                obj = next;
                break;
            }
        }
        // This stays null when the loop found no matching entry.
        Integer num = (Integer) obj;
        if (num != null) {
            int intValue2 = num.intValue();
            AdVideoModel adVideoModel = videoViewIdToVideoModel.get(Integer.valueOf(intValue2));
            if (adVideoModel == null) {
                return;
            }
            adVideoModel.onVideoSizeChanged$obleno_core_release(i, i2);
        }
    }
}
