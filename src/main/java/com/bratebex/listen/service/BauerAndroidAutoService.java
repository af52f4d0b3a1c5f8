/*
 * Serves the in-car media browser. It builds a browse tree of featured stations, regional
 * variants, the full station list, shows with their episodes and bookmarks, and turns a selected
 * item into live or on-demand playback. Startup runs in stages: the framework is initialised, then
 * the app, and the init, shows and station-list feeds report back through update(), which sets one
 * flag per feed and calls checkFeedsReady. For each list it builds, loadChildren records a
 * metadata map keyed "id|type" or "id&parent|type". playMediaId later copies the matching map into
 * the shared metadataCache and queue, and playMediaItem picks the station or episode by the
 * queue's category. Episode lists load asynchronously, so loadChildren reports them as pending
 * until their feed calls back.
 */
package com.bratebex.listen.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import app.api.Analytics;
import app.api.ListenUrls;
import media.browser.MediaMetadataFactory;
import media.browser.MediaIds;
import androidx.core.util.Pair;
import pk.AppUtils;
import app.media.Logger;
import app.media.MediaSessionController;
import autoutil.MetadataFactory;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.OblenoManager;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.renvolia.framework.androidauto.AimAndroidAutoService;
import com.renvolia.framework.androidauto.QueueUtils;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;

/**
 * Binds the generic auto service to StationItem for live content and OnDemandItem for episodes,
 * and also acts as the app's initialisation listener.
 */
public class BauerAndroidAutoService extends AimAndroidAutoService<StationItem, OnDemandItem> implements ListenMainApplication.AppInitialisedListener {

    /**
     * Application singleton captured in onCreate; most methods return early or skip their work
     * while it is null.
     */
    public ListenMainApplication app2;
    /**
     * Replaced by the app's shared all-stations feed when the app was already initialised in
     * onCreate; otherwise this instance is configured and started in onAppInitialised.
     */
    public StationListFeed stationListFeed = new StationListFeed();
    /**
     * This map and the four below are rebuilt in insertion order by loadChildren when their list
     * is browsed, and read by playMediaId to build the play queue. A queue therefore always
     * reflects the list last browsed for that category.
     */
    public HashMap<String, MediaMetadataCompat> bookmarksMetadata;
    public HashMap<String, MediaMetadataCompat> featuredStationsMetadata;
    public HashMap<String, MediaMetadataCompat> moreStationsMetadata;
    public HashMap<String, MediaMetadataCompat> locationsMetadata;
    public HashMap<String, MediaMetadataCompat> audiblesMetadata;

    /**
     * Episode feeds keyed by show id, created on the first browse of a show and reused afterwards.
     * playMediaItem looks episodes up here by the show id carried in the media id, so only shows
     * browsed in this service instance can be played from an episode list. Entries are added but
     * not removed in this class.
     */
    public final HashMap<String, AudiblesFeed> audiblesFeeds = new LinkedHashMap<>();

    /**
     * Keeps the drawer analytics event to at most one per service instance.
     */
    public boolean drawerEventSent = false;
    /**
     * One flag per startup feed; checkFeedsReady needs all three set. onCreate sets all three
     * together when the app is already initialised.
     */
    public boolean initFeedLoaded = false;
    public boolean showsFeedLoaded = false;
    public boolean stationsFeedLoaded = false;

    /**
     * On-demand artwork. playLiveStation clears it and sets lockscreenUrl; the episode path in
     * playMediaItem does the reverse.
     */
    public String artUrl;
    public String lockscreenUrl;
    /**
     * playMediaId moves this from 2 to 1 at the start of a request; this class sets no other
     * value.
     */
    public int playRequestState;

    // Highest score first
    public final Comparator<Pair<Integer, StationItem>> searchResultOrder =
            new Comparator<Pair<Integer, StationItem>>() {
                @Override
                public int compare(Pair<Integer, StationItem> o1, Pair<Integer, StationItem> o2) {
                    // Swapping the arguments gives descending scores. Collections.sort is stable,
                    // so stations with equal scores keep their feed order.
                    return o2.first.compareTo(o1.first);
                }
            };

    /**
     * Called after each startup feed reports. onAppInitialised2 runs once all three flags are
     * true, and again on any later call, such as a repeat notification from the init feed, which
     * update() does not unregister.
     */
    public final void checkFeedsReady() {
        if (initFeedLoaded && showsFeedLoaded && stationsFeedLoaded) {
            onAppInitialised2();
        }
    }

    public BauerAndroidAutoService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before the checks below and before onBind, which registers observers on this
        // application's feeds.
        this.app2 = ListenMainApplication.getInstance();

        // When the app finished startup earlier, the shared station list is reused and all
        // readiness flags are set, so no feed callbacks are awaited.
        if (app2.isAppInitialised()) {
            stationListFeed = app2.allStationsFeed;
            initFeedLoaded = true;
            showsFeedLoaded = true;
            stationsFeedLoaded = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Observing the current-station and now-playing feeds lets update() push fresh metadata;
        // the bookmark manager is observed too. A feed that is null here is skipped, so a feed
        // created later is not observed by this binding.
        if (app2 != null) {
            if (app2.currentStationFeed != null)
                app2.currentStationFeed.addObserver(this);
            if (app2.nowPlayingFeed != null)
                app2.nowPlayingFeed.addObserver(this);
            BookmarkManager.getInstance().addObserver(this);
        }

        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Removes the same registrations onBind made, so the unbound service stops receiving feed
        // notifications.
        if (app2 != null) {
            if (app2.currentStationFeed != null)
                app2.currentStationFeed.deleteObserver(this);
            if (app2.nowPlayingFeed != null)
                app2.nowPlayingFeed.deleteObserver(this);
            BookmarkManager.getInstance().deleteObserver(this);
        }

        return super.onUnbind(intent);
    }

    @Override
    public void onFrameworkReady() {
        // Starts app initialisation, passing this service as the listener.
        if (app2 == null) return;

        app2.initApp(this);
    }

    @Override
    public void preLoadQueue(ArrayList<QueueItem> queuetoEdit, String category) {
        if (app2 == null) return;

        // The requested category is ignored. The queue is always preloaded as the last-played
        // station, a category that playMediaItem treats as a live station.
        super.preLoadQueue(queuetoEdit, "__LAST_PLAYED_STATION__");
    }

    @Override
    public void initialiseFramework() {
        if (app2 == null) return;

        // Copies the app's streaming, on-demand and remote-control classes, app id and intro class
        // into the framework and sets up fonts. The inherited app then gets the config URL and
        // resource version, and initFramework is called with this service.
        app2.setStreamingService(app2.getStreamingServiceClass());
        app2.setOnDemandService(app2.getOnDemandServiceClass());
        app2.setRemoteControl(app2.getStreamingIntentReceiverClass());
        app2.appId = app2.getAppId();
        app2.setIntroActivityClass(app2.getIntroActivityClass());
        app2.setupFonts();

        configLocation = app2.getConfigUrl();
        configVersion = app2.getConfigResourceId();

        Logger.d("Android Auto : initialiseFramework");
        app.setConfigLocation(configLocation, configVersion);
        app.initFramework(this);
    }

    @Override
    public void onAppInitialised() {
        if (app2 == null) return;

        // Starts the init and shows feeds, whose notifications reach update() and set their
        // readiness flags.
        app2.startInitFeed(this);
        app2.startAppShowsFeed(this);

        // The feed is stopped before it is reconfigured, then given the URL for aggregator or
        // single-brand apps. update() unregisters this observer after the first notification, so
        // the list is read once per startup.
        stationListFeed.stopFeed();
        stationListFeed.setUpdateInterval(-1);
        stationListFeed.setMaxLoadErrors(0);
        stationListFeed.addObserver(this);
        stationListFeed.setBackgroundUpdate(true);

        if (app2.isAggregator()) {
            stationListFeed.setUrl(ListenUrls.getAggregatorAllStationsUrl());
            ListenUrls.getAggregatorAllStationsUrl();
        } else {
            stationListFeed.setUrl(ListenUrls.getAllStationsUrl());
            ListenUrls.getAllStationsUrl();
        }

        stationListFeed.startFeed();
        // The bookmark subscriptions feed and the URL decoration listener start only after the
        // station list has been requested.
        BookmarkManager.getInstance().startSubscriptionsFeed();
        OblenoManager.getInstance().setUrlDecorationListener();
    }

    /**
     * Looks a show up by its display name, which is how show folders are identified in media ids.
     * Returns null when the app, the shows feed or the name is missing; otherwise returns the
     * feed's lookup result.
     */
    public final ShowItem findShow(String showName) {
        ShowItem result;
        if (app2 != null && app2.showsFeed != null && !AppUtils.isEmpty(showName)) {
            result = app2.showsFeed.getShowItemByName(showName);
            Objects.toString(result);
        } else {
            result = null;
        }

        return result;
    }

    public final MediaItem createBrowsableItem(String mediaId, String title, String iconUrl) {
        if (iconUrl != null && iconUrl.startsWith("http")) {
            return new MediaItem(
                    new MediaDescriptionCompat.Builder()
                            .setMediaId(mediaId)
                            .setTitle(title)
                            .setIconUri(Uri.parse(iconUrl))
                            .build(), MediaItem.FLAG_BROWSABLE
            );
        } else {
            return new MediaItem(
                    new MediaDescriptionCompat.Builder()
                            .setMediaId(mediaId)
                            .setTitle(title)
                            .setIconUri(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + iconUrl))
                            .build(), MediaItem.FLAG_BROWSABLE
            );
        }
    }

    /**
     * Analytics page paths. With Android's "/" separator they give "android auto/home" and
     * "android auto/home/shows".
     */
    public final String getHomePath() {
        return "android auto" + File.separator + "home";
    }

    public final String getShowsPath() {
        return getHomePath() + File.separator + "shows";
    }

    /**
     * Requires featuredStationsMetadata to be non-null, which the home branch of loadChildren
     * ensures before calling. Stores the station under "<id>|<live type>" so playMediaId can build
     * the featured queue and locate the item in it. A null station yields null.
     */
    public final MediaItem createStationMediaItem(final StationItem item) {
        if (item == null) return null;

        MediaMetadataCompat modifiedMetadata = MetadataFactory.createMediaMetaData(item, stationListFeed.getStationListItem(item.getId()));
        featuredStationsMetadata.put(item.getId() + "|" + MediaMetadataFactory.MUSIC_TYPE_LIVE, modifiedMetadata);

        return MediaMetadataFactory.createPlayableItem(modifiedMetadata, "___STATION__");
    }

    @Override
    public String getStreamingArtUri() {
        return lockscreenUrl;
    }

    /**
     * The title is the station's "name" value. The subtitle is the now-playing track, else the
     * station list's show info, else the station description. Returns null when neither feed has
     * an item.
     */
    @Override
    public Pair<String, String> getStreamingTitleArtist() {
        if (app2 == null) return null;

        final NowPlayingItem nowPlayingItem = (app2.nowPlayingFeed != null) ? app2.nowPlayingFeed.getItem() : null;
        // Requires app2.currentStation to be set whenever currentStationFeed exists, since its id
        // is read here.
        final StationListItem stationListItem = (app2.currentStationFeed != null) ? app2.currentStationFeed.getStationListItem(app2.currentStation.getId()) : null;

        if (nowPlayingItem != null) {
            String trackInfo = nowPlayingItem.getTrackInfo();
            return new Pair<>(((MainApplication) app2).currentStation.getValue("name"),
                    (trackInfo == null) ? app2.currentStation.getDescription() : trackInfo);
        } else if (stationListItem != null) {
            String showInfo = stationListItem.getShowInfo();
            return new Pair<>(((MainApplication) app2).currentStation.getValue("name"),
                    (showInfo == null) ? app2.currentStation.getDescription() : showInfo);
        } else {
            return null;
        }
    }

    /**
     * A null station returns before any state changes. Going live clears on-demand art and the
     * current on-demand item, stops both players and changes station. Playback starts only if the
     * streaming service is already bound; otherwise only the station change takes effect here.
     */
    public void playLiveStation(StationItem item) {
        Objects.toString(item);
        if (item == null) return;
        artUrl = null;
        lockscreenUrl = item.getLockscreenUrl();

        app2.stopOnDemand();
        app2.stopStreaming();
        app2.currentOnDemand = null;
        StationManager.getInstance().changeStation(item, false);

        Logger.d("Android Auto : handlePlayLiveRequest");
        if (app.streamingServiceBinder != null) playFromQueue();
    }

    /**
     * Both players are stopped even when the item is null. Playback then starts from the queue
     * prepared by playMediaId, and only when the on-demand service is bound.
     */
    public void playOnDemandItem(final OnDemandItem item) {
        Objects.toString(item);
        app2.stopOnDemand();
        app2.stopStreaming();

        Logger.d("Android Auto : handlePlayODRequest");
        if (item != null && app.onDemandServiceBinder != null) playFromQueue();
    }

    @Override
    public boolean isAppInitialised() {
        // Ready only when the app flag is set and the init feed exists and has parsed its data; a
        // missing app counts as not ready.
        return (app2 != null) && app2.appInitialised && !(
                app2.initFeed == null ||
                !app2.initFeed.dataParsed
        );
    }

    @Override
    public Pair<String, String> getOnDemandTitleArtist() {
        // Get the meta data that is currently on the queue
        final MediaMetadataCompat metadata = getMetadataForMediaId(queue.getPlayingQueue().get(queueIndex).getDescription().getMediaId());

        // Get the episode info if available
        if (app2.currentOnDemand != null) {
            // Uses the queued item's title with the episode description as subtitle. This depends
            // on queueIndex pointing into the current queue, as set by playMediaId.
            return new Pair<>(
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                    app2.currentOnDemand.description
            );
        } else {
            return null;
        }
    }

    @Override
    public String getOnDemandArtUri() {
        return artUrl;
    }

    @Override
    public int getOnDemandStartPosition(final OnDemandItem item) {
        Objects.toString(item);
        // The default 0 means play from the start; it is returned when the app, the item or its
        // saved info is missing.
        int result = 0;

        if (app2 == null || item == null) return result;

        OnDemandInfo onDemandInfo = app2.getOnDemandInfo(item.id);

        if (onDemandInfo != null) {
            onDemandInfo.toString();
        }

        // Resume 15 seconds before the saved position, otherwise start from the beginning
        if (onDemandInfo != null) {
            int position = onDemandInfo.position;
            int duration = onDemandInfo.duration;

            // Resumes 15 s before the saved point when the saved position is past 15 s and the
            // rewound point is no later than 15 s before the end, which reduces to position ≤
            // duration. E.g. position 60000 with duration 300000 gives 45000; position 10000 gives
            // 0; position 70000 with duration 60000 gives 0.
            int fifteenSeconds = 15 * 1000;
            if (position > fifteenSeconds) {
                position = position - fifteenSeconds;
                if (position <= (duration - fifteenSeconds)) result = position;
            }
        }

        return result;
    }

    @Override
    public Pair<Boolean, List<MediaBrowserCompat.MediaItem>> loadChildren(String parentId) {
        // The result is (pending, items). pending is true only when an episode feed was started,
        // and its items are supplied after that feed reports.
        ArrayList<MediaItem> menu = new ArrayList<>();
        boolean pending = false;

        if ("__ROOT__".equals(parentId)) {
            try {
                if (app2 != null) {
                    // Only the first root browse of this instance sends the drawer event.
                    if (!drawerEventSent) {
                        Analytics.getInstance().sendEvent("drawer", "routes", "Android Auto", 0L);
                        drawerEventSent = true;
                    }

                    // Add Home
                    menu.add(createBrowsableItem(
                            "__HOME__",
                            app2.getLanguageString("main_navbar_home"),
                            "/drawable/home_menu"));

                    // Aggregator apps label the shows folder as podcasts and show it only when the
                    // feed has podcasts; other apps show it when the show list is non-empty. In
                    // both cases Home and stations always appear, while shows and bookmarks appear
                    // only for logged-in users or when login is disabled.
                    if (app2.isAggregator()) {
                        // Add More Stations
                        menu.add(createBrowsableItem(
                                "__MORE_STATIONS__",
                                app2.getLanguageString("main_navbar_stations"),
                                "/drawable/shows_menu_alt"));

                        if (app2.isUserLoggedIn() || !app2.isUserLogInEnabled()) {
                            // Add Podcasts
                            if (app2 != null && app2.showsFeed.hasPodcasts()) {
                                menu.add(createBrowsableItem(
                                        "__SHOWS__",
                                        app2.getLanguageString("podcasts_all_podcasts_header"),
                                        "/drawable/shows_menu"));
                            }

                            // Add Bookmarks
                            if (hasBookmarks()) {
                                menu.add(createBrowsableItem(
                                        "__BOOKMARKS__",
                                        app2.getLanguageString("my_list_bookmarks"),
                                        "/drawable/later_menu"));
                            }
                        }
                    } else {
                        // Add Stations
                        menu.add(createBrowsableItem(
                                "__MORE_STATIONS__",
                                app2.getLanguageString("main_navbar_stations"),
                                "/drawable/shows_menu_alt"));

                        if (app2.isUserLoggedIn() || !app2.isUserLogInEnabled()) {
                            // Add Shows
                            if (app2 != null && !AppUtils.isEmpty(app2.showsFeed.shows)) {
                                menu.add(createBrowsableItem(
                                        "__SHOWS__",
                                        app2.getLanguageString("main_navbar_shows"),
                                        "/drawable/shows_menu"));
                            }

                            // Add Bookmarks
                            if (hasBookmarks()) {
                                menu.add(createBrowsableItem(
                                        "__BOOKMARKS__",
                                        app2.getLanguageString("my_list_bookmarks"),
                                        "/drawable/later_menu"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while building the root is swallowed, so the returned menu holds
                // whatever was added before the failure.
                Log.getStackTraceString(e);
            }
        } else if (parentId.contains("__REGIONS__")) {
            // Region folders carry "__REGIONS__|<root station id>", and exactly two parts are
            // required. This check comes before the shows checks, so region ids never reach them.
            if (app2 != null && app2.initFeed != null) {
                String[] splits = parentId.split("\\|");
                if (!AppUtils.isEmpty(splits) && splits.length == 2) {
                    String stationName = splits[1];
                    StationItem rootStation = app2.initFeed.getRootStation(stationName);
                    ArrayList<MediaItem> locations = new ArrayList<>();

                    if (rootStation != null) {
                        List<Map<String, String>> regionsList = rootStation.getLocations();
                        if (!AppUtils.isEmpty(regionsList)) {
                            // Replaced only when the station has locations; otherwise the previous
                            // region's map stays available to playMediaId.
                            locationsMetadata = new LinkedHashMap<>();

                            for (Map<String, String> stationLocationsItem : regionsList) {
                                if (stationLocationsItem != null) {
                                    StationItem location = new StationItem();
                                    // Each location map becomes a standalone StationItem. Its key
                                    // "<locationId>&<rootId>|<live type>" is split on "&" by
                                    // playMediaItem to save the location and select the root
                                    // station.
                                    location.add(stationLocationsItem);

                                    MediaMetadataCompat modifiedMetadata = MetadataFactory.createMediaMetaData(location, rootStation.getRootAttribute("id"));
                                    locationsMetadata.put(location.getId() + "&" + rootStation.getRootAttribute("id") + "|" + MediaMetadataFactory.MUSIC_TYPE_LIVE, modifiedMetadata);
                                    MediaItem mediaItem = MediaMetadataFactory.createPlayableItem(modifiedMetadata, "__LOCATIONS__");
                                    locations.add(mediaItem);
                                }
                            }
                        }
                    }

                    menu.addAll(locations);
                }
            }
        } else if ("__SHOWS__".equals(parentId)) {
            // The exact "__SHOWS__" match is tested before the contains test below, so the
            // top-level folder does not fall into the per-show branch.
            ArrayList<MediaItem> shows = new ArrayList<>();

            if (app2 != null && app2.showsFeed != null && !AppUtils.isEmpty(app2.showsFeed.shows)) {
                // Aggregator apps list only shows with a podcast channel. Both variants hide
                // premium-only shows from non-premium users and prefix premium titles with a
                // marker. Folder ids use the title, which findShow resolves by name.
                if (app2.isAggregator()) {
                    for (int i = 0; i < app2.showsFeed.shows.size(); i++) {
                        ShowItem item = app2.showsFeed.shows.get(i);

                        if (app2.isUserPremium() || !item.isPremiumOnly) {
                            if (item.podcastChannel != null) {
                                String showName = item.title;

                                if (item.isPremiumOnly) showName = "\ud83d\udc51 " + showName;

                                String id = "__SHOWS__|" + item.title;
                                MediaItem mediaItem = createBrowsableItem(id, showName, item.getHighlightedImageUrl());
                                shows.add(mediaItem);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < app2.showsFeed.shows.size(); i++) {
                        ShowItem item = app2.showsFeed.shows.get(i);

                        if (app2.isUserPremium() || !item.isPremiumOnly) {
                            String showName = item.title;

                            if (item.isPremiumOnly) showName = "\ud83d\udc51 " + showName;

                            String id = "__SHOWS__|" + item.title;
                            MediaItem mediaItem = createBrowsableItem(id, showName, item.getHighlightedImageUrl());
                            shows.add(mediaItem);
                        }
                    }
                }
            }

            menu.addAll(shows);
        } else if (parentId.contains("__SHOWS__")) {
            // Per-show folder "__SHOWS__|<title>". A title containing "|" splits into more than
            // two parts and yields an empty list.
            String[] splits = parentId.split("\\|");
            if (!AppUtils.isEmpty(splits) && splits.length == 2) {
                String showName = splits[1];
                ShowItem show = findShow(showName);

                if (show == null) {
                    menu.addAll(new ArrayList<MediaItem>());
                } else {
                    show.toString();

                    boolean audiblesLoaded = false;

                    // Episodes are built only from a feed already loaded for this show id;
                    // otherwise the feed is started below and the list is pending.
                    if (show.id != null) {
                        AudiblesFeed feed = audiblesFeeds.get(show.id);
                        if (feed != null && feed.loaded) {
                            audiblesLoaded = true;
                        }
                    }

                    if (audiblesLoaded) {
                        ArrayList<MediaItem> audibles = new ArrayList<>();

                        if (show.id != null) {
                            AudiblesFeed audiblesFeed = audiblesFeeds.get(show.id);
                            if (audiblesFeed != null) {
                                if (!AppUtils.isEmpty(audiblesFeed.allAudibles)) {
                                    // Reset for each loaded show, so after a second show is
                                    // browsed the episode queue covers only that show.
                                    audiblesMetadata = new LinkedHashMap<>();

                                    for (AudibleItem audibleItem : audiblesFeed.allAudibles) {
                                        MediaMetadataCompat modifiedMetadata = MetadataFactory.createMediaMetaData(audibleItem, show);

                                        // Metadata is built for every episode, but premium-only
                                        // episodes are stored and listed only for premium users.
                                        // The key "<audibleId>&<showId>|<od type>" lets
                                        // playMediaItem find both the feed and the episode.
                                        if (app2.isUserPremium() || !audibleItem.isPremiumOnly) {
                                            audiblesMetadata.put(audibleItem.id + "&" + show.id + "|" + MediaMetadataFactory.MUSIC_TYPE_OD, modifiedMetadata);
                                            MediaItem mediaItem = MediaMetadataFactory.createPlayableItem(modifiedMetadata, "__AUDIBLES__");
                                            audibles.add(mediaItem);
                                        }
                                    }
                                }
                            }
                        }

                        menu.addAll(audibles);
                    } else {
                        show.toString();
                        // Generate and watch the podcast feed for the Show
                        if (show.id != null) {
                            // Reuses the show's feed if one exists and reconfigures it with the
                            // same one-shot settings as the station list, registering this service
                            // again. update() then removes the observer and runs the pending child
                            // loads.
                            AudiblesFeed audiblesFeed = audiblesFeeds.get(show.id);
                            if (audiblesFeed == null) {
                                audiblesFeed = new AudiblesFeed();
                                audiblesFeeds.put(show.id, audiblesFeed);
                            }

                            audiblesFeed.setShow(show);
                            audiblesFeed.stopFeed();
                            audiblesFeed.setUpdateInterval(-1);
                            audiblesFeed.setMaxLoadErrors(0);
                            audiblesFeed.addObserver(this);
                            audiblesFeed.setBackgroundUpdate(true);
                            audiblesFeed.setUrl(ListenUrls.getAudiblesUrl(show));
                            ListenUrls.getAudiblesUrl(show);
                            audiblesFeed.startFeed();
                        }

                        // The items follow once the feed has loaded
                        pending = true;
                    }
                }
            }
        } else if ("__HOME__".equals(parentId)) {
            // Both aggregator and single-brand paths ask for the featured init stations for the
            // user's premium state; nothing is listed until the init feed exists.
            OblenoManager.getInstance().initObleNo();
            ArrayList<StationItem> stations = null;

            if (app2.isAggregator()) {
                if (app2.initFeed != null) {
                    stations = app2.getFeaturedInitStations(app2.isUserPremium());
                }
            } else {
                if (app2.initFeed != null) {
                    stations = app2.getFeaturedInitStations(app2.isUserPremium());
                }
            }

            ArrayList<MediaItem> stationItems = new ArrayList<>();
            if (!AppUtils.isEmpty(stations)) {
                // Must be reset before the loop because createStationMediaItem writes into it.
                // Stations without a location set become region folders with their "listenbar"
                // attribute as icon; null or located stations become playable items.
                featuredStationsMetadata = new LinkedHashMap<>();

                for (StationItem station : stations) {
                    if (station == null || station.isLocationSet()) {
                        stationItems.add(createStationMediaItem(station));
                    } else {
                        stationItems.add(
                                createBrowsableItem("__REGIONS__|" +
                                        station.getRootAttribute("id"), station.getName(), station.getAttribute("listenbar"))
                        );
                    }
                }
            }

            menu.addAll(stationItems);
        } else if ("__BOOKMARKS__".equals(parentId)) {
            ArrayList<MediaItem> bookmarks = new ArrayList<>();

            // Bookmarks are listed only when the user info manager exists and the listen-again
            // list is non-empty, although the entries themselves come from the bookmark manager.
            if (app2 != null && app2.userInfoManager != null && !AppUtils.isEmpty(app2.showsFeed.listenAgain)) {
                List<AudibleOnDemandItem> bookmarksList = BookmarkManager.getInstance().getBookmarkAudibles();

                bookmarksMetadata = new LinkedHashMap<>();

                // Add the episodes if we have any bookmarks avaliable
                for (AudibleOnDemandItem bookmarksItem : bookmarksList) {
                    MediaMetadataCompat modifiedMetadata = MetadataFactory.createMediaMetaData(bookmarksItem);
                    // The key "<id>|<od type>" matches the id that playMediaId rebuilds from the
                    // chosen item to find its queue index.
                    bookmarksMetadata.put(bookmarksItem.id + "|" + MediaMetadataFactory.MUSIC_TYPE_OD, modifiedMetadata);
                    MediaItem mediaItem = MediaMetadataFactory.createPlayableItem(modifiedMetadata, "__BOOKMARKS__");
                    bookmarks.add(mediaItem);
                }
            }

            menu.addAll(bookmarks);
        } else if ("__MORE_STATIONS__".equals(parentId)) {
            ArrayList<MediaItem> stations = new ArrayList<>();

            // Entries come from the station list: premium stations are skipped for non-premium
            // users, and each name is resolved to a root station in the init feed.
            if (stationListFeed != null && !AppUtils.isEmpty(stationListFeed.stations)) {
                moreStationsMetadata = new LinkedHashMap<>();

                for (StationListItem stationListItem : stationListFeed.stations) {
                    if (!app2.isUserPremium() && stationListItem.isPremium()) {
                        continue;
                    }

                    StationItem stationItem = app2.initFeed.getRootStationByName(stationListItem.stationName);

                    // Names that do not resolve produce no entry. Resolved stations with a
                    // location set are playable under "__ALL_STATION__"; others become region
                    // folders.
                    if (stationItem == null || stationItem.isLocationSet()) {
                        MediaItem mediaItem = null;
                        if (stationItem != null) {
                            MediaMetadataCompat modifiedMetadata = MetadataFactory.createMediaMetaData(stationItem, stationListFeed.getStationListItem(stationItem.getId()));
                            moreStationsMetadata.put(stationItem.getId() + "|" + MediaMetadataFactory.MUSIC_TYPE_LIVE, modifiedMetadata);
                            mediaItem = MediaMetadataFactory.createPlayableItem(modifiedMetadata, "__ALL_STATION__");
                        }
                        if (mediaItem != null) stations.add(mediaItem);
                    } else {
                        stations.add(
                                createBrowsableItem("__REGIONS__|" +
                                        stationItem.getRootAttribute("id"), stationItem.getName(), stationItem.getAttribute("listenbar")));
                    }
                }
            }

            menu.addAll(stations);
        }

        return new Pair<>(pending, menu);
    }

    /**
     * Bookmarks count only when the app and user info manager exist and the bookmark manager
     * returns a non-empty list.
     */
    public final boolean hasBookmarks() {
        if (app2 == null || app2.userInfoManager == null) return false;

        // Check to see if we have any bookmarks
        List<AudibleOnDemandItem> bookmarksList = BookmarkManager.getInstance().getBookmarkAudibles();
        return !AppUtils.isEmpty(bookmarksList);
    }

    @Override
    public void playMediaId(final String mediaId, final Bundle extras) {
        Objects.toString(extras);

        // Moves a request state of 2 to 1; other values pass through unchanged.
        if (playRequestState == 2) {
            playRequestState = 1;
        }

        // The media id is split into browse categories, an item key and a music type. At least two
        // categories are needed, and the first selects which stored metadata map becomes the
        // queue.
        String[] categories = MediaIds.extractBrowseCategoryFromMediaID(mediaId);
        String itemKey = MediaIds.extractMusicIDFromMediaID(mediaId);
        String musicType = MediaIds.extractMusicTypeFromMediaID(mediaId);

        if (categories.length >= 2) {
            String category = categories[0];

            // Last-played clears the metadata cache and only renames the queue, keeping the items
            // already in it, such as those from preLoadQueue.
            if ("__LAST_PLAYED_STATION__".equals(category)) {
                metadataCache = null;
                queue.setMediaId("__LAST_PLAYED_STATION__");
            } else if ("___STATION__".equals(category)) {
                // Each category below copies its map's values, in insertion order, into a new
                // queue and makes that map the lookup cache. A null map leaves the previous queue,
                // cache and queue id in place.
                if (featuredStationsMetadata != null) {
                    metadataCache = featuredStationsMetadata;
                    queue.setPlayingQueue(QueueUtils.convertToQueue(new ArrayList<>(featuredStationsMetadata.values())));
                    queue.setMediaId("___STATION__");
                }
            } else if ("__ALL_STATION__".equals(category)) {
                if (moreStationsMetadata != null) {
                    metadataCache = moreStationsMetadata;
                    queue.setPlayingQueue(QueueUtils.convertToQueue(new ArrayList<>(moreStationsMetadata.values())));
                    queue.setMediaId("__ALL_STATION__");
                }
            } else if ("__BOOKMARKS__".equals(category)) {
                if (bookmarksMetadata != null) {
                    metadataCache = bookmarksMetadata;
                    queue.setPlayingQueue(QueueUtils.convertToQueue(new ArrayList<>(bookmarksMetadata.values())));
                    queue.setMediaId("__BOOKMARKS__");
                }
            } else if ("__ALL_STATIONS__".equals(category)) {
                if (moreStationsMetadata != null) {
                    metadataCache = moreStationsMetadata;
                    queue.setPlayingQueue(QueueUtils.convertToQueue(new ArrayList<>(moreStationsMetadata.values())));
                    queue.setMediaId("__ALL_STATIONS__");
                }
            } else if ("__LOCATIONS__".equals(category)) {
                if (locationsMetadata != null) {
                    metadataCache = locationsMetadata;
                    queue.setPlayingQueue(QueueUtils.convertToQueue(new ArrayList<>(locationsMetadata.values())));
                    queue.setMediaId("__LOCATIONS__");
                }
            } else if ("__AUDIBLES__".equals(category)) {
                if (audiblesMetadata != null) {
                    metadataCache = audiblesMetadata;
                    queue.setPlayingQueue(QueueUtils.convertToQueue(new ArrayList<>(audiblesMetadata.values())));
                    queue.setMediaId("__AUDIBLES__");
                }
            }

            ArrayList<QueueItem> currentQueue = queue.getPlayingQueue();

            // An empty or missing queue ends the request. The index is found by
            // "itemKey|musicType", the same form as the map keys; e.g. item key "e1&s1" with the
            // on-demand type matches the entry stored under "e1&s1|" plus that type.
            if (currentQueue != null && !currentQueue.isEmpty()) {
                MediaSessionController.getInstance(MainApplication.getInstance()).setQueue(currentQueue);

                String queueId = itemKey + "|" + musicType;
                queueIndex = QueueUtils.getMusicIndexOnQueue(currentQueue, queueId);
                playMediaItem(itemKey, queue, musicType);
            }
        }
    }

    @Override
    public void playMediaItem(String selection, final QueueUtils.QueueState queue, String musicType) {
        // Dispatches on this service's queue media id, set by playMediaId just before, rather than
        // on the parameter. Any exception in the branches is swallowed, so a failed lookup plays
        // nothing.
        if (selection == null) return;

        try {
            if ("___STATION__".equals(this.queue.getMediaId()) || "__LAST_PLAYED_STATION__".equals(this.queue.getMediaId())) {
                // Play a radio station
                StationItem station = null;

                if (app2 != null && app2.initFeed != null) {
                    // Featured and last-played stations are looked up by id in the init feed.
                    // Without an init feed null is passed, which playLiveStation ignores.
                    station = app2.initFeed.getStation(selection);
                }

                playLiveStation(station);
            } else if ("__ALL_STATION__".equals(this.queue.getMediaId())) {
                // Play a radio station
                StationListItem station = null;

                if (stationListFeed != null && !AppUtils.isEmpty(stationListFeed.stations)) {
                    // More-stations entries are found by id in the station list, then resolved to
                    // their root station by name.
                    station = stationListFeed.getStationListItem(selection);
                }

                playLiveStation(app2.initFeed.getRootStationByName(station.stationName));
            } else if ("__LOCATIONS__".equals(this.queue.getMediaId())) {
                // The selection is "<locationId>&<stationId>", as built in the regions branch;
                // anything other than two parts is ignored.
                String[] splits = selection.split("&");
                if (AppUtils.isEmpty(splits) || splits.length != 2) return;

                String locationId = splits[0];
                String stationId = splits[1];

                // The chosen location is saved for the root station before it becomes current. The
                // last-played station id is stored and any saved on-demand item dropped, so
                // update() restores this station as current on the next init feed load.
                app2.locationSettings.set(stationId, locationId);
                app2.locationSettings.save();
                StationManager.getInstance().setCurrentStation(app2.initFeed.getRootStation(stationId));
                app2.currentStation.setCurrentStation(locationId);

                app2.settings.set("lastPlayedStationId", app2.currentStation.getId());
                app2.settings.delete("lastPlayedOd");
                app2.settings.save();

                playLiveStation(app2.currentStation);
            } else if ("__BOOKMARKS__".equals(this.queue.getMediaId())) {
                // Play a bookmarked item
                AudibleOnDemandItem audible = null;

                // The bookmark is handed to the app, and whatever app2.currentOnDemand then holds
                // is played.
                if (app2 != null && app2.userInfoManager != null && !AppUtils.isEmpty(app2.showsFeed.listenAgain)) {
                    audible = BookmarkManager.getInstance().getBookmarkAudible(selection);
                }

                Objects.toString(audible);
                app2.initAudibleOnDemand(audible);
                playOnDemandItem(app2.currentOnDemand);
            } else if ("__AUDIBLES__".equals(this.queue.getMediaId())) {
                // Play an on demand item
                AudibleItem audible = null;

                if (app2 != null && !AppUtils.isEmpty(selection)) {
                    // The selection is "<audibleId>&<showId>"; the episode is found only if that
                    // show's feed is still in audiblesFeeds.
                    String[] splits = selection.split("&");
                    if (!AppUtils.isEmpty(splits) && splits.length == 2) {
                        String audibleId = splits[0];
                        String showId = splits[1];

                        AudiblesFeed feed = audiblesFeeds.get(showId);
                        if (feed != null) {
                            audible = feed.getAudibleById(audibleId);
                        }
                    }
                }

                Objects.toString(audible);
                if (audible != null) {
                    // Switching to an episode clears the live lockscreen art and uses the
                    // episode's wide image instead.
                    lockscreenUrl = null;
                    artUrl = audible.getImageWideUrl();

                    app2.initAudible(audible);
                    playOnDemandItem(app2.currentOnDemand);
                }
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    @Override
    public void onNoSearchResults(String query, Bundle extras) {
        // Voice search fallback: ranks init-feed stations by name against the query and plays the
        // best match, or speaks a no-results message.
        if (query == null || query.isEmpty()) {
            speak("No results found");
            return;
        }

        ArrayList<Pair<Integer, StationItem>> resultsListOrdered = new ArrayList<>();
        ArrayList<StationItem> resultsList = new ArrayList<>();

        if (!TextUtils.isEmpty(query)) {
            String[] querySplit = query.split("\\s+");

            for (StationItem station : app2.initFeed.stationItems) {
                String stationName = station.getName();

                // Station names lose everything except ASCII letters, digits and spaces before
                // matching, but the query is not stripped, so a query containing punctuation
                // cannot score the exact-match bonus.
                if (stationName != null) stationName = stationName.replaceAll("[^A-Za-z0-9 ]", "").trim();

                // Example for the query "Radio 4" and the station "BBC Radio 4": no exact match,
                // the full query is contained (+100), "Radio" (+5) and "4" (+5) are contained,
                // total 110. A whole-word bonus of 10 needs the entire name to equal one query
                // word, case-sensitively.
                int score = 0;
                if (stationName != null && stationName.equalsIgnoreCase(query)) {
                    // Perfect match, first in list ('BBC Radio 6 Music' matches 'BBC Radio 6 Music')
                    score += 200;
                } else if (stationName != null && stationName.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                    // Next, if query appears in media station title ('Radio 4' matches 'BBC Radio 4')
                    score += 100;
                }

                for (String split : querySplit) {
                    if (stationName != null && stationName.equals(split)) {
                        score += 10;
                    } else if (stationName != null && stationName.toLowerCase(Locale.getDefault()).contains(split.toLowerCase(Locale.getDefault()))) {
                        score += 5;
                    }
                }

                // Zero-score stations are dropped.
                if (score > 0) resultsListOrdered.add(new Pair<>(score, station));
            }

            Collections.sort(resultsListOrdered, searchResultOrder);

            for (Pair<Integer, StationItem> stationItem : resultsListOrdered) {
                resultsList.add(stationItem.second);
            }
        }

        if (resultsList.size() > 0) {
            // The top station is resolved to its root station by name before it is played.
            playLiveStation(app2.initFeed.getRootStationByName(resultsList.get(0).getName()));
        } else {
            speak("No results found for " + query);
        }
    }

    @Override
    public void addCustomActions(PlaybackStateCompat.Builder stateBuilder) {
        // No custom actions
    }

    @Override
    public Context getContext() {
        // The service itself serves as the context.
        return this;
    }

    @Override
    public void sendPageView2(String category) {
        // Sends a page view for a browsed folder, testing ids in the same order as loadChildren.
        // Region pages use the root station id; show pages use the resolved show title and are
        // skipped when the show is not found. Unknown categories send nothing.
        if ("__ROOT__".equals(category)) {
            Analytics.getInstance().sendPageView(getHomePath());
        } else if (category.contains("__REGIONS__")) {
            String[] splits = category.split("\\|");
            if (!AppUtils.isEmpty(splits) && splits.length == 2) {
                Analytics.getInstance().sendPageView(getHomePath() + File.separator + splits[1]);
            }
        } else if ("__SHOWS__".equals(category)) {
            Analytics.getInstance().sendPageView(getShowsPath());
        } else if (category.contains("__SHOWS__")) {
            String[] splits = category.split("\\|");
            if (!AppUtils.isEmpty(splits) && splits.length == 2) {
                String showName = splits[1];
                ShowItem showItem = findShow(showName);

                if (showItem != null) {
                    Analytics.getInstance().sendPageView(getShowsPath() + File.separator + showItem.title);
                }
            }
        } else if ("__BOOKMARKS__".equals(category)) {
            // The bookmarks folder is recorded as "listen later".
            Analytics.getInstance().sendPageView(getHomePath() + File.separator + "listen later");
        } else if ("__MORE_STATIONS__".equals(category)) {
            Analytics.getInstance().sendPageView(getHomePath() + File.separator + "more stations");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The parent's handling runs first. Until the init feed exists, notifications are dropped
        // here while their observers stay registered.
        super.update(observable, data);

        if (app2 == null || app2.initFeed == null) return;

        // One-shot: the observer is removed after the first station-list notification, then
        // readiness is rechecked.
        if (observable == stationListFeed) {
            observable.deleteObserver(this);
            stationsFeedLoaded = true;
            checkFeedsReady();
        } else if (observable instanceof AudiblesFeed) {
            // An episode feed has loaded; removing the observer and running the pending operations
            // lets loadChildren now see the loaded feed and return its items.
            observable.deleteObserver(this);
            executePendingOperations2();
        } else if (observable == app2.nowPlayingFeed || observable == app2.currentStationFeed) {
            // Now-playing or station changes refresh the session metadata.
            updateMediaMetaData(getCurrentMetadata());
        } else if (observable == app2.initFeed) {
            // On init feed load, the current station becomes the saved last-played id if present,
            // else the default station from global config for the base app id. The app language is
            // then taken from the init settings when set. The observer is kept, so every repeat
            // load redoes this.
            initFeedLoaded = true;
            app2.getAppId();
            app2.settings.contains("lastPlayedStationId");
            if (app2.settings.contains("lastPlayedStationId")) {
                app2.settings.getString("lastPlayedStationId");
                app2.currentStation = app2.initFeed.getStation(app2.settings.getString("lastPlayedStationId"));
            } else {
                app2.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "deepLinkDefaultStation");
                app2.currentStation = app2.initFeed.getStation(app2.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "deepLinkDefaultStation"));
            }

            String appLanguageId = app2.initFeed.settingsItem.appLanguage;

            if (appLanguageId != null) {
                app2.currentLanguage = app2.languagesFeed.getLanguage(appLanguageId);
            }

            checkFeedsReady();
        } else if (observable == app2.showsFeed) {
            // One-shot: the shows feed is unregistered after its first notification, then
            // readiness is rechecked.
            observable.deleteObserver(this);
            showsFeedLoaded = true;
            checkFeedsReady();
        }
    }
}
