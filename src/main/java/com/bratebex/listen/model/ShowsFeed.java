/*
 * Parses the shows feed JSON into ShowItem objects and derives the lists and lookups the app
 * reads: per-kind lists, highlighted lists, an id map and podcast categories keyed by tag.
 * parseData rebuilds these and sorts the main list A-Z unless the app is an aggregator without A-Z
 * sorting requested. It then notifies observers with the list or with the JSON error. The getters
 * filter on demand by premium status and default station, writing into shared display lists that
 * each call clears and refills. Per-show view times are kept in persisted preferences to flag new
 * episodes.
 */
package com.bratebex.listen.model;

import com.google.gson.reflect.TypeToken;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.streaming.Preferences;

import advert.Feed;

import app.media.Logger;

import com.google.gson.Gson;

public class ShowsFeed extends Feed {
    /**
     * Raw parsed list; parseData replaces this reference, so code still holding the previous list
     * keeps the old data.
     */
    public ArrayList<ShowItem> shows = new ArrayList<ShowItem>();
    public ArrayList<ShowItem> listenAgain = new ArrayList<ShowItem>();
    public ArrayList<ShowItem> boxset = new ArrayList<ShowItem>();
    public ArrayList<ShowItem> podcast = new ArrayList<ShowItem>();
    public ArrayList<ShowItem> highlightedShows = new ArrayList<ShowItem>();
    public ArrayList<ShowItem> highlightedPodcasts = new ArrayList<ShowItem>();

    /**
     * Shared output buffer for getShows and getPodcastsByRecent; each call clears it, so a list
     * returned by one is overwritten by the next.
     */
    public ArrayList<ShowItem> displayShows = new ArrayList<ShowItem>();
    public ArrayList<ShowItem> displayHighlightedShows = new ArrayList<ShowItem>();
    public ArrayList<ShowItem> displayHighlightedPodcasts = new ArrayList<ShowItem>();

    public ArrayList<ShowItem> displayBrandShows = new ArrayList<ShowItem>();
    public ArrayList<ShowItem> displayBrandHighlightedShows = new ArrayList<ShowItem>();

    /**
     * Keyed by ShowItem.getId, so two items with the same numeric id share one entry, the later
     * one replacing the earlier.
     */
    public HashMap<Integer, ShowItem> showsMap = new HashMap<Integer, ShowItem>();
    public HashMap<String, ArrayList<ShowItem>> podcastCategories = new HashMap<String, ArrayList<ShowItem>>();
    private Gson gson = new Gson();
    /**
     * Only read inside parseData, so setSortAZ must be called before parsing to take effect.
     */
    private boolean sortAZ = false;
    /**
     * Stores, per show id string, the millisecond time the show was last viewed.
     */
    private Preferences showViewDateSettings;

    public ShowsFeed()
    {
        showViewDateSettings = new Preferences();
    }

    /**
     * Splits the comma-separated tags without trimming, so "News,Comedy" files the show under
     * "News" and "Comedy", while "News, Comedy" creates a key " Comedy" with a leading space. A
     * category key is created even when a premium-only show is withheld from a non-premium user,
     * leaving an empty list. Premium status is read at parse time, so categories change only on
     * the next parse.
     */
    private void addPodcastToCategory(ShowItem show)
    {
        if (show.podcastChannel != null && show.podcastChannel.podcastChannelTags != null && !show.podcastChannel.podcastChannelTags.isEmpty())
        {
            boolean isPremiumUser = ListenMainApplication.getInstance().isAppPremium();
            String tags = show.podcastChannel.podcastChannelTags;
            String[] categories = tags.split(",");
            if (categories != null && categories.length > 0)
            {
                int i = 0;
                int numCategrioes = categories.length;

                while (i < numCategrioes)
                {
                    String category = categories[i];
                    if (podcastCategories.containsKey(category))
                    {
                        ArrayList<ShowItem> catShows = podcastCategories.get(category);
                        if (isPremiumUser || !show.isPremiumOnly)
                        {
                            catShows.add(show);
                        }
                    }
                    else
                    {
                        ArrayList<ShowItem> catShows = new ArrayList<ShowItem>();
                        if (isPremiumUser || !show.isPremiumOnly)
                        {
                            catShows.add(show);
                        }
                        podcastCategories.put(category, catShows);
                    }
                    i++;
                }
            }
        }
    }

    private void logPodcastCategories()
    {
        Logger.d("logPodcastCategories()");

        for (String category : podcastCategories.keySet()) {
            Logger.d("category: " + category);

            for (ShowItem show : podcastCategories.get(category))
            {
                Logger.d("  " + show.title);
            }
        }
    }

    /**
     * Filters by premium status at call time, unlike the categories; no station filtering is
     * applied here.
     */
    public ArrayList<ShowItem> getHighlightedPodcasts()
    {
        displayHighlightedPodcasts.clear();

        boolean isPremiumUser = ListenMainApplication.getInstance().isAppPremium();

        for(ShowItem show : highlightedPodcasts)
        {
            if (isPremiumUser || !show.isPremiumOnly)
            {
                displayHighlightedPodcasts.add(show);
            }
        }

        return displayHighlightedPodcasts;
    }

    /**
     * Uses the same premium and brand matching as getShows, but skips the location filter for
     * aggregators and has no region fallback when nothing matches. Any exception, such as a failed
     * station lookup, is caught and the list built so far is returned.
     */
    public ArrayList<ShowItem> getHighlightedShows() {

        try
        {
            displayHighlightedShows.clear();

            boolean isPremiumUser = ListenMainApplication.getInstance().isAppPremium();
            boolean isAggregator = ListenMainApplication.getInstance().isAggregator();

            StationItem station = ListenMainApplication.getInstance().getDefaultStation();
            String stationName = station.getRootAttribute("name");
            StationListItem stationListItem = ListenMainApplication.getInstance().allStationsFeed.getStationListItemByName(stationName);
            String regionId = stationListItem.getRootId();
            String selectedBrandId = stationListItem.getId(station.getName());
            String brandId = station.getId();
            String debug = stationListItem.toString();

            boolean hasVarations = false;

            if (!isAggregator && station.hasMultipleLocations())
            {
                hasVarations = true;
            }

            for(ShowItem show : highlightedShows)
            {
                if (!isPremiumUser && show.isPremiumOnly)
                {
                    continue;
                }

                if (hasVarations)
                {
                    if (show.getStationCode() != null && show.getStationCode().equals(selectedBrandId))
                    {
                        displayHighlightedShows.add(show);
                    }
                }
                else
                {
                    displayHighlightedShows.add(show);
                }
            }

            int displaySize = displayHighlightedShows.size();
        }
        catch(Exception e)
        {
            e.getMessage();
            e.printStackTrace();
        }

        return displayHighlightedShows;
    }

    public HashMap<String, ArrayList<ShowItem>> getPodcastCategories()
    {
        return podcastCategories;
    }

    /**
     * Copies the podcast list into the shared display buffer in feed order, since parseData sorts
     * only the main shows list.
     */
    public ArrayList<ShowItem> getPodcastsByRecent()
    {
        displayShows.clear();
        displayShows.addAll(podcast);
        return displayShows;
    }

    /**
     * Builds a fresh list each call holding only premium-only shows, in the current order of
     * shows.
     */
    public List<ShowItem> getPremiumShows()
    {
        List<ShowItem> list = new ArrayList<ShowItem>();
        if (shows.size() > 0)
        {
            for (ShowItem show : shows)
            {
                if (show.isPremiumOnly)
                    list.add(show);
            }
        }
        return list;
    }

    /**
     * Non-numeric ids make parseInt throw and come back as null, as do unknown ids.
     */
    public ShowItem getShowItem(String id) {
        try {
            ShowItem s = showsMap.get(Integer.parseInt(id));

            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Substring match: the first show in list order whose app URL contains the argument wins,
     * which after an A-Z sort is the alphabetically first match.
     */
    public ShowItem getShowItemByAppUrl(String url)
    {
        Logger.d("DEEP getShowItemByAppUrl(" + url + ")");
        for (ShowItem show : shows)
        {
            if (show.appUrl != null && show.appUrl.contains(url))
            {
                return show;
            }
        }

        return null;
    }

    /**
     * Compares the raw top-level title ignoring case, not the payload title that getTitle returns.
     */
    public ShowItem getShowItemByName(String showName)
    {
        Logger.d("DEEP getShowItemByName(" + showName + ")");
        for (ShowItem show : shows)
        {
            if (show.title.equalsIgnoreCase(showName))
            {
                return show;
            }
        }

        return null;
    }

    /**
     * Only box sets carry a station id, so other kinds are never matched.
     */
    public ShowItem getShowItemByStationId(int stationId)
    {
        Logger.d("DEEP getShowItemByStationId(" + stationId + ")");
        for (ShowItem show : shows)
        {
            if (show.boxSet != null && show.boxSet.stationId == stationId)
            {
                return show;
            }
        }

        return null;
    }

    /**
     * Hides premium-only shows from non-premium users. When the default station has multiple
     * locations, only shows whose station code equals the selected brand id are kept; otherwise
     * every remaining show is kept. The brand id comes from the station list entry found by the
     * default station's root name attribute.
     */
    public ArrayList<ShowItem> getShows() {

        try
        {
            displayShows.clear();

            boolean isPremiumUser = ListenMainApplication.getInstance().isAppPremium();
            boolean isAggregator = ListenMainApplication.getInstance().isAggregator();

            StationItem station = ListenMainApplication.getInstance().getDefaultStation();
            String stationName = station.getRootAttribute("name");
            StationListItem stationListItem = ListenMainApplication.getInstance().allStationsFeed.getStationListItemByName(stationName);
            String regionId = stationListItem.getRootId();
            String selectedBrandId = stationListItem.getId(station.getName());
            String brandId = station.getId();
            String debug = stationListItem.toString();

            boolean hasVarations = false;

            if (station.hasMultipleLocations())
            {
                hasVarations = true;
            }

            for(ShowItem show : shows)
            {
                if (!isPremiumUser && show.isPremiumOnly)
                {
                    continue;
                }

                if (hasVarations)
                {
                    if (show.getStationCode() != null && show.getStationCode().equals(selectedBrandId))
                    {
                        displayShows.add(show);
                    }
                }
                else
                {
                    displayShows.add(show);
                }
            }

            int displaySize = displayShows.size();
            // Nothing matched the selected brand, so fall back to the region's shows
            if (displaySize == 0)
            {
                for(ShowItem show : shows)
                {
                    if (!isPremiumUser && show.isPremiumOnly)
                    {
                        continue;
                    }

                    // The region fallback still applies the premium filter and matches the
                    // region's root id instead of the brand id.
                    if (show.getStationCode() != null && show.getStationCode().equals(regionId))
                    {
                        displayShows.add(show);
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any failure, such as a missing default station, stops filtering and the list built
            // so far is returned.
            e.getMessage();
            e.printStackTrace();
        }

        return displayShows;
    }

    public boolean hasPodcasts()
    {
        for (ShowItem show : shows)
        {
            if (show.podcastChannel != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the show has a publish date and either was never viewed or was published after the
     * stored view time; for example, a stored 1000 ms and a publish time of 2000 ms gives true.
     * Keyed by the raw id field, not getId.
     */
    public boolean hasShowNewEpisodes(ShowItem show)
    {
        boolean hasNewEpisodes = false;
        if (show.lastEpisodePublishedAt != null)
        {
            Date publishedDate = show.getLastEpisodePublishedDate();
            if (!showViewDateSettings.contains(show.id) || publishedDate.getTime() > showViewDateSettings.getLong(show.id))
            {
                hasNewEpisodes = true;
            }
        }
        return hasNewEpisodes;
    }

    public boolean hasShows()
    {
        Logger.d("hasShows()");
        return shows != null && shows.size() != 0;
    }

    // Override methods...
    @Override
    public void parseData(InputStream inputStream) {
        try {
            // Loads the view timestamps first, so hasShowNewEpisodes reads current values after a
            // parse.
            showViewDateSettings.load(ListenMainApplication.getInstance(), "ShowViewDateSettings");

            // Derived lists are emptied so a repeated parse does not duplicate entries; showsMap
            // is not cleared, only overwritten by key.
            highlightedShows.clear();
            highlightedPodcasts.clear();
            podcast.clear();
            boxset.clear();
            listenAgain.clear();
            podcastCategories.clear();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // Replaces the shows list wholesale; an empty or JSON null body yields an empty list.
            this.shows = gson.fromJson(reader, new TypeToken<ArrayList<ShowItem>>() {
            }.getType());
            if (this.shows == null) {
                this.shows = new ArrayList<ShowItem>();
            }

            // An item can land in several lists: a featured podcast goes into highlightedShows and
            // podcast, and also into highlightedPodcasts when its channel featured flag is 1.
            for (ShowItem item : this.shows) {
                showsMap.put(item.getId(), item);

                // For highlighted shows...
                if (item.isFeatured) {
                    highlightedShows.add(item);
                }

                if (item.podcastChannel != null && item.podcastChannel.podcastChannelFeatured == 1)
                {
                    highlightedPodcasts.add(item);
                }

                // For listen again...
                if (item.listenAgainShow != null) {
                    listenAgain.add(item);
                }

                // For box set...
                if (item.boxSet != null) {
                    boxset.add(item);
                }

                // For podcast...
                if (item.podcastChannel != null) {
                    podcast.add(item);
                    addPodcastToCategory(item);
                }
            }

            logPodcastCategories();

            // Sorting runs after the per-kind lists are built, so those lists keep feed order
            // while shows becomes A-Z by raw title.
            if (!ListenMainApplication.getInstance().isAggregator() || sortAZ)
            {
                Collections.sort(shows, new ShowComparator());
            }

        } catch (JsonSyntaxException e) {
            // Only JSON syntax errors are caught here; observers get the exception instead of a
            // list, and the early return skips the success notification.
            e.getMessage();

            setChanged();
            notifyObservers(e);

            return;
        }

        // On success, observers receive the shows list itself.
        setChanged();
        notifyObservers(shows);
    }

    public void setShowViewed(ShowItem show)
    {
        // Stores epoch milliseconds, comparable with Date.getTime in hasShowNewEpisodes, and saves
        // them asynchronously.
        showViewDateSettings.set(show.id, System.currentTimeMillis());
        showViewDateSettings.saveAsync();
    }

    public void setSortAZ(boolean isSortAZ)
    {
        sortAZ = isSortAZ;
    }

    /**
     * An id missing from the map yields null.
     */
    public ShowItem getShowItem(int id) {
        try {
            ShowItem s = showsMap.get(id);

            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Linear scan of shows matching both getId and the raw type string; the type comparison is
     * case-sensitive.
     */
    public ShowItem getShowItem(int id, String type) {
        for (ShowItem show : this.shows) {
            if ((show.getId() == id) && (show.type.equals(type))) {
                return show;
            }
        }

        return null;
    }

    public class ShowComparator implements Comparator<ShowItem>
    {
        @Override
        public int compare(ShowItem left, ShowItem right)
        {
            // Orders by the raw top-level title, lowercased and trimmed, so "abc" and " ABC"
            // compare equal.
            String leftName = left.title.toLowerCase().trim();
            String rightName = right.title.toLowerCase().trim();
            return leftName.compareTo(rightName);
        }
    }
}
