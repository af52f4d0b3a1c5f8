/*
 * Runs one query against up to five search feeds and turns their results into page-item lists for
 * a search screen. search stores the query, restarts each feed with a query-specific URL and
 * registers this manager as an observer; the two shows feeds start only when enabledShows is set.
 * Every feed notification reaches update, which just signals a change to this manager's own
 * observers, who then pull fresh lists through the getters. The getters resolve result ids against
 * the application's station and show catalogues and drop entries not found there. The *Items
 * methods and getAllItems frame those lists with dividers, titles and load-more buttons.
 */
package com.bratebex.listen.model.search;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.search.SearchFeed.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import app.api.ListenUrls;

public class SearchPageManager extends Observable implements Observer {
	private static final String TAG = SearchPageManager.class.getSimpleName();
	/**
	 * Created on the first getInstance call and returned from then on.
	 */
	private static SearchPageManager instance = null;
	/**
	 * Per-section cap used only by getAllItems; longer sections are cut and get a load-more
	 * button.
	 */
	private static final int MAX_ALL_RESULTS = 10; // number of results in all-results page

	private ListenMainApplication app;
	/**
	 * Both flags come only from setEnabled.
	 */
	private boolean enabled = false;
	private boolean enabledShows = false;

	private String latestQuery = "";
	private SearchFeed stationsFeed;
	private SearchFeed podcastsFeed;
	private SearchFeed podcastsEpisodesFeed;
	private SearchFeed showsFeed;
	private SearchFeed showsEpisodesFeed;

	public static SearchPageManager getInstance() {
		if (instance == null) {
			instance = new SearchPageManager();
		}
		return instance;
	}

	/**
	 * The five feeds are built once and reused for every query; search sets their URLs later.
	 */
	public SearchPageManager() {
		app = ListenMainApplication.getInstance();
		stationsFeed = new SearchFeed();
		podcastsFeed = new SearchFeed();
		podcastsEpisodesFeed = new SearchFeed();
		showsFeed = new SearchFeed();
		showsEpisodesFeed = new SearchFeed();
	}

	/**
	 * Each feed is stopped, detached from this manager and emptied, so every getter returns empty
	 * lists afterwards; the final notify lets observers redraw in that empty state.
	 */
	public void clear() {
		latestQuery = "";
		stationsFeed.stopFeed();
		stationsFeed.deleteObserver(this);
		stationsFeed.clear();

		podcastsFeed.stopFeed();
		podcastsFeed.deleteObserver(this);
		podcastsFeed.clear();

		podcastsEpisodesFeed.stopFeed();
		podcastsEpisodesFeed.deleteObserver(this);
		podcastsEpisodesFeed.clear();

		showsFeed.stopFeed();
		showsFeed.deleteObserver(this);
		showsFeed.clear();

		showsEpisodesFeed.stopFeed();
		showsEpisodesFeed.deleteObserver(this);
		showsEpisodesFeed.clear();

		setChanged();
		notifyObservers();
	}

	/**
	 * Builds the combined page in the order stations, podcasts, shows, framed by two dividers, or
	 * returns an empty list when every section is empty. For example, 12 stations and 3 podcasts
	 * with 15 podcast episodes give: divider, stations title, 10 stations, stations load-more,
	 * podcasts title, 3 podcasts, episodes title, 10 episodes, one podcasts load-more, divider.
	 */
	public List<PageItem> getAllItems() {
		ArrayList<PageItem> items = new ArrayList<PageItem>();
		List<PageItem> stations = getStations();
		List<PageItem> podcasts = getPodcasts();
		List<PageItem> podcastsEpisodes = getPodcastsEpisodes();
		List<PageItem> shows = getShows();
		List<PageItem> showsEpisodes = getShowsEpisodes();

		if (!stations.isEmpty() || !podcasts.isEmpty() || !podcastsEpisodes.isEmpty() || !shows.isEmpty() ||
				!showsEpisodes.isEmpty()) { // results available
			// Divider
			items.add(new PageItem(PageItemType.DIVIDER));

			if (!stations.isEmpty()) { // stations available
				items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_stations")));

				// The test is strictly greater than, so exactly 10 results are all shown and get
				// no button.
				if (stations.size() > MAX_ALL_RESULTS) {
					items.addAll(stations.subList(0, MAX_ALL_RESULTS));
					items.add(new PageItem(PageItemType.LOAD_MORE_BUTTON, app.getLanguageString("search_more_results"),
							SearchType.STATIONS));
				}
				else {
					items.addAll(stations);
				}
			}
			if (!podcasts.isEmpty() || !podcastsEpisodes.isEmpty()) { // podcasts available
				if (!podcasts.isEmpty()) {
					items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_podcasts")));

					if (podcasts.size() > MAX_ALL_RESULTS) {
						items.addAll(podcasts.subList(0, MAX_ALL_RESULTS));
					}
					else {
						items.addAll(podcasts);
					}
				}
				if (!podcastsEpisodes.isEmpty()) {
					items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_podcast_episodes")));

					if (podcastsEpisodes.size() > MAX_ALL_RESULTS) {
						items.addAll(podcastsEpisodes.subList(0, MAX_ALL_RESULTS));
					}
					else {
						items.addAll(podcastsEpisodes);
					}
				}
				// Podcasts and their episodes share one button, added when either list goes past
				// the cap.
				if (podcasts.size() > MAX_ALL_RESULTS || podcastsEpisodes.size() > MAX_ALL_RESULTS) {
					items.add(new PageItem(PageItemType.LOAD_MORE_BUTTON, app.getLanguageString("search_more_results"),
							SearchType.PODCASTS));
				}
			}
			if (!shows.isEmpty() || !showsEpisodes.isEmpty()) { // shows available
				if (!shows.isEmpty()) {
					items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_shows")));

					if (shows.size() > MAX_ALL_RESULTS) {
						items.addAll(shows.subList(0, MAX_ALL_RESULTS));
					}
					else {
						items.addAll(shows);
					}
				}
				if (!showsEpisodes.isEmpty()) {
					items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_show_episodes")));

					if (showsEpisodes.size() > MAX_ALL_RESULTS) {
						items.addAll(showsEpisodes.subList(0, MAX_ALL_RESULTS));
					}
					else {
						items.addAll(showsEpisodes);
					}
				}
				// Shows and show episodes likewise share a single load-more button.
				if (shows.size() > MAX_ALL_RESULTS || showsEpisodes.size() > MAX_ALL_RESULTS) {
					items.add(new PageItem(PageItemType.LOAD_MORE_BUTTON, app.getLanguageString("search_more_results"),
							SearchType.SHOWS));
				}
			}
			// Divider
			items.add(new PageItem(PageItemType.DIVIDER));
		}

		return items;
	}

	public String getLatestQuery() {
		return latestQuery;
	}

	/**
	 * Each entityId is parsed as an int, and a non-numeric id throws NumberFormatException.
	 * Podcasts are looked up in the application's shows catalogue, and results missing there are
	 * skipped, so the list can be shorter than the feed's results.
	 */
	public List<PageItem> getPodcasts() {
		ArrayList<PageItem> items = new ArrayList<>();

		List<SearchResult> results = podcastsFeed.getResults();
		for (SearchResult result : results) {
			ShowItem item = app.showsFeed.getShowItem(Integer.parseInt(result.entityId));
			if (item != null) {
				items.add(new PageItem(PageItemType.SHOW, item));
			}
		}

		return items;
	}

	/**
	 * Uses each result's embedded resource, keeping it only when its show id is found in the shows
	 * catalogue.
	 */
	public List<PageItem> getPodcastsEpisodes() {
		ArrayList<PageItem> items = new ArrayList<>();

		List<SearchResult> results = podcastsEpisodesFeed.getResults();
		for (SearchResult result : results) { // list of episodes
			AudibleItem item = result.resource;
			if (item != null) {
				ShowItem showItem = app.showsFeed.getShowItem(item.getShowId());
				if (showItem != null) {
					// Writes the catalogue's show title onto the parsed resource itself, so the
					// feed's stored result is changed too.
					item.show = showItem.title;

					AudibleOnDemandItem aod = item.toAudibleOnDemandItem();
					// An empty stationCodes list leaves the station code null.
					if (aod.stationCode == null && result.stationCodes.size() > 0) {
						aod.stationCode = result.stationCodes.get(0); // use first code if none available in AOD item
					}
					items.add(new PageItem(PageItemType.AUDIBLE, aod));
				}
			}
		}

		return items;
	}

	/**
	 * Unlike getAllItems, this applies no cap and no load-more button, and it adds a title only
	 * above the episodes.
	 */
	public List<PageItem> getPodcastsItems() {
		ArrayList<PageItem> items = new ArrayList<>();
		List<PageItem> podcasts = getPodcasts();
		List<PageItem> podcastsEpisodes = getPodcastsEpisodes();

		// podcasts and/or episodes available?
		if (!podcasts.isEmpty() || !podcastsEpisodes.isEmpty()) {

			// Divider
			items.add(new PageItem(PageItemType.DIVIDER));

			// Podcasts
			if (!podcasts.isEmpty()) {
				items.addAll(podcasts);
			}

			// Episodes
			if (!podcastsEpisodes.isEmpty()) {
				// optional episodes section header
				items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_episodes")));
				items.addAll(podcastsEpisodes);
			}

			// Divider
			items.add(new PageItem(PageItemType.DIVIDER));
		}

		return items;
	}

	/**
	 * Same lookup as getPodcasts, but reads from the shows search feed.
	 */
	public List<PageItem> getShows() {
		ArrayList<PageItem> items = new ArrayList<>();

		List<SearchResult> results = showsFeed.getResults();
		for (SearchResult result : results) {
			ShowItem item = app.showsFeed.getShowItem(Integer.parseInt(result.entityId));
			if (item != null) {
				items.add(new PageItem(PageItemType.SHOW, item));
			}
		}

		return items;
	}

	/**
	 * Mirrors getPodcastsEpisodes for the shows episodes feed, including the title copy and the
	 * station-code fallback.
	 */
	public List<PageItem> getShowsEpisodes() {
		ArrayList<PageItem> items = new ArrayList<>();

		List<SearchResult> results = showsEpisodesFeed.getResults();
		for (SearchResult result : results) { // list of episodes
			AudibleItem item = result.resource;
			if (item != null) {
				ShowItem showItem = app.showsFeed.getShowItem(item.getShowId());
				if (showItem != null) {
					showItem.toString();
					item.show = showItem.title;

					AudibleOnDemandItem aod = item.toAudibleOnDemandItem();
					Objects.toString(aod);
					if (aod.stationCode == null && result.stationCodes.size() > 0) {
						aod.stationCode = result.stationCodes.get(0); // use first code if none available in AOD item
					}
					items.add(new PageItem(PageItemType.AUDIBLE, aod));
				}
			}
		}

		return items;
	}

	/**
	 * Same framing as getPodcastsItems: divider, shows, an episodes title when episodes exist,
	 * divider.
	 */
	public List<PageItem> getShowsItems() {
		ArrayList<PageItem> items = new ArrayList<>();
		List<PageItem> shows = getShows();
		List<PageItem> showsEpisodes = getShowsEpisodes();

		// shows and/or episodes available?
		if (!shows.isEmpty() || !showsEpisodes.isEmpty()) {

			// Divider
			items.add(new PageItem(PageItemType.DIVIDER));

			// Shows
			if (!shows.isEmpty()) {
				items.addAll(shows);
			}

			// Episodes
			if (!showsEpisodes.isEmpty()) {
				// optional episodes section header
				items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_episodes")));
				items.addAll(showsEpisodes);
			}

			// Divider
			items.add(new PageItem(PageItemType.DIVIDER));
		}

		return items;
	}

	/**
	 * Resolves each entityId through the application's station catalogue; ids with no matching
	 * station are dropped.
	 */
	public List<PageItem> getStations() {
		ArrayList<PageItem> items = new ArrayList<>();

		List<SearchResult> results = stationsFeed.getResults();
		for (SearchResult result : results) {
			StationListItem item = app.allStationsFeed.getStationListItem(Integer.parseInt(result.entityId));
			if (item != null) {
				items.add(new PageItem(PageItemType.STATION, item));
			}
		}

		return items;
	}

	/**
	 * Returns either nothing or the stations framed by two dividers, with no title and no cap.
	 */
	public List<PageItem> getStationsItems() {
		ArrayList<PageItem> items = new ArrayList<>();

		List<PageItem> stations = getStations();
		// stations available?
		if (!stations.isEmpty()) {

			// Divider
			items.add(new PageItem(PageItemType.DIVIDER));

			// Stations
			items.addAll(stations);

			// Divider
			items.add(new PageItem(PageItemType.DIVIDER));
		}
		return items;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isEnabledShows() {
		return enabledShows;
	}

	/**
	 * Each feed is stopped before its URL changes, so the new query replaces any load still
	 * running for the previous one.
	 */
	public void search(final String query) {
		latestQuery = query;

		// stations
		stationsFeed.stopFeed();
		stationsFeed.setUrl(ListenUrls.getSearchStationsUrl(query));
		ListenUrls.getSearchStationsUrl(query);
		stationsFeed.setMaxLoadErrors(1);
		stationsFeed.setUpdateInterval(-1);
		// Removing this manager before adding it leaves exactly one registration, however many
		// times search runs.
		stationsFeed.deleteObserver(this);
		stationsFeed.addObserver(this);
		stationsFeed.startFeed();

		// podcasts
		podcastsFeed.stopFeed();
		podcastsFeed.setUrl(ListenUrls.getSearchPodcastsUrl(query));
		ListenUrls.getSearchPodcastsUrl(query);
		podcastsFeed.setMaxLoadErrors(1);
		podcastsFeed.setUpdateInterval(-1);
		podcastsFeed.deleteObserver(this);
		podcastsFeed.addObserver(this);
		podcastsFeed.startFeed();

		// podcasts episodes
		podcastsEpisodesFeed.stopFeed();
		podcastsEpisodesFeed.setUrl(ListenUrls.getSearchPodcastsEpisodesUrl(query));
		ListenUrls.getSearchPodcastsEpisodesUrl(query);
		podcastsEpisodesFeed.setMaxLoadErrors(1);
		podcastsEpisodesFeed.setUpdateInterval(-1);
		podcastsEpisodesFeed.deleteObserver(this);
		podcastsEpisodesFeed.addObserver(this);
		podcastsEpisodesFeed.startFeed();

		// When shows are disabled, the two shows feeds are left as they were and are not
		// restarted.
		if (isEnabledShows()) {
			// shows
			showsFeed.stopFeed();
			showsFeed.setUrl(ListenUrls.getSearchShowsUrl(query));
			ListenUrls.getSearchShowsUrl(query);
			showsFeed.setMaxLoadErrors(1);
			showsFeed.setUpdateInterval(-1);
			showsFeed.deleteObserver(this);
			showsFeed.addObserver(this);
			showsFeed.startFeed();

			// shows episodes
			showsEpisodesFeed.stopFeed();
			showsEpisodesFeed.setUrl(ListenUrls.getSearchShowsEpisodesUrl(query));
			ListenUrls.getSearchShowsEpisodesUrl(query);
			showsEpisodesFeed.setMaxLoadErrors(1);
			showsEpisodesFeed.setUpdateInterval(-1);
			showsEpisodesFeed.deleteObserver(this);
			showsEpisodesFeed.addObserver(this);
			showsEpisodesFeed.startFeed();
		}
	}

	/**
	 * Only the exact, case-sensitive string "true" turns a flag on; null, "TRUE" or any other
	 * value turns it off.
	 */
	public void setEnabled(String param, String param1) {
		enabled = param == null ? false : param.equals("true");
		enabledShows = param1 == null ? false : param1.equals("true");
	}

	/**
	 * Ignores which feed fired and its argument, including a parse error, and just relays a plain
	 * change; observers must re-read the getters to see what changed.
	 */
	@Override
	public void update(Observable o, Object arg) {
		setChanged();
		notifyObservers();
	}
}
