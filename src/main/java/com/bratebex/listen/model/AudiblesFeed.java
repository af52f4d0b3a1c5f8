/*
 * Parses a JSON array of audio items from a feed response, keeps those the app's premium state
 * allows, sorts them newest first by published time and groups them into per-season lists.
 * parseData appends to allAudibles, rebuilds the season map from all of it, then notifies
 * observers with the map or with the exception raised. handleHeaders reads pagination headers into
 * the current and next page numbers that hasNextPage compares. getAllAudibles, getAudibles,
 * getAudiblesBySeason and updateAllAudibles all refill one shared displayAudibles list, so a list
 * returned by one of them is cleared and refilled by the next such call.
 */
package com.bratebex.listen.model;

import pk.AppUtils;
import app.media.Logger;

import com.google.gson.reflect.TypeToken;

import advert.Feed;

import com.bratebex.listen.controller.ListenMainApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Headers;

import com.google.gson.Gson;

public class AudiblesFeed extends Feed
{
    /**
     * Season used for items that carry no podcastEpisode.
     */
    public static final int DEFAULT_SEASON = 1;

	private Gson gson = new Gson();

    public ArrayList<AudibleItem> allAudibles = new ArrayList<>();
    /**
     * Maps season number to that season's items in allAudibles order; each parseData clears it and
     * rebuilds it from all of allAudibles.
     */
    public HashMap<Integer, ArrayList<AudibleItem>> audibles = new HashMap<>();

    /**
     * Shared buffer that several getters clear and refill; callers that keep a returned list see
     * it change on the next such call.
     */
    public ArrayList<AudibleItem> displayAudibles = new ArrayList<>();

	/**
	 * Highest season number seen by any parseData; starts at -1 and is only ever raised, never
	 * reset.
	 */
	public int defaultSeason = -1;

    public ShowItem show = null;
	public boolean loaded = false;

	private int paginationCount = 0;
	private int paginationCurrent = 0;
	/**
	 * Starts at 1, so the first handleHeaders records page 1 as current; 0 means the last response
	 * had no Pagination-Next header.
	 */
	private int paginationNext = 1;
	private int paginationPerPage = 0;
	private int paginationTotal = 0;

    /**
     * Pattern is a date, a space, then 24-hour time to the second, read in the default time zone.
     */
    public static final SimpleDateFormat PUBLISHED_AT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Any exception from parsing turns into null, which the sort in parseData ranks after every
     * dated item.
     */
    private static Date parsePublishedAt(String publishedAt) {
        try {
            return PUBLISHED_AT_SDF.parse(publishedAt);
        } catch (Exception e) {
            return null;
        }
    }

	/**
	 * Only allAudibles is emptied; the season map, displayAudibles, defaultSeason and pagination
	 * keep their values until the next parseData or getter call.
	 */
	public void clear() {
	    allAudibles.clear();
    }

    public ArrayList<AudibleItem> getAllAudibles() {

        Logger.d("AUD getAudibles()");

        displayAudibles.clear();

        if (allAudibles != null) {
            displayAudibles.addAll(allAudibles);
        }

        return displayAudibles;
    }

    /**
     * Matches on the int getId(), unlike getAudibleById, which compares the string id field; the
     * first match in newest-first order is returned.
     */
    public AudibleItem getAudibleByEpisodeId(int id) {

        Logger.d("AUD getAudibleByEpisodeId(" + id + ")");

        if (allAudibles != null) {
            for (AudibleItem audible:allAudibles) {
                if (audible.getId() == id) {
                    return audible;
                }
            }
        }

        return null;
    }

    public AudibleItem getAudibleById(String id) {

	    Logger.d("AUD getAudibleById(" + id + ")");

	    for (AudibleItem audible:allAudibles) {
	        if (AppUtils.safeStringCompare(audible.id, id)) {
	            return audible;
            }
        }

	    return null;
    }

    /**
     * An item passes when stationCode is null or equal to its station code, and when it is not the
     * item passed in. The size check runs after each add, so a maxResults of 0 or less never stops
     * the loop and all matches are returned.
     */
    public ArrayList<AudibleItem> getAudibles(AudibleOnDemandItem item, int maxResults, String stationCode) {

		Logger.d("AUD getAudibles()");
		Logger.d("AUD maxAudibles: " + maxResults);
		Logger.d("AUD stationCode: " + stationCode);

		displayAudibles.clear();

		if (allAudibles != null) {
            for (AudibleItem audible:allAudibles) {
                if (stationCode == null || stationCode.equals(audible.getStationCode())) {
                    // item.id is compared as a string against the numeric id, e.g. item.id "42"
                    // skips the audible whose getId() is 42; item.id must be non-null whenever
                    // item is given.
                    if (item == null || !item.id.equals(String.valueOf(audible.getId()))) {
                        displayAudibles.add(audible);
                        if (displayAudibles.size() == maxResults) {
                            break;
                        }
                    }
                }
            }
        }

		return displayAudibles;
    }

    /**
     * Copies one season's items, then orders them by show type. With no show, or a type not listed
     * here, the newest-first order from parseData is kept; an unknown season gives an empty list.
     */
    public ArrayList<AudibleItem> getAudiblesBySeason(int season) {

        Logger.d("AUD getAudiblesBySeason(" + season + ")");

        displayAudibles.clear();

        if (audibles.containsKey(season)) {
            displayAudibles.addAll(audibles.get(season));
        }

        if (show != null) {

            Logger.d("AUD show.type: " + show.type);

            if (show.type.equals("boxset")) {
                Collections.sort(displayAudibles, boxsetComparator);
            }
            else if (show.type.equals("listenagain")) {
                Collections.sort(displayAudibles, listenAgainComparator);
            }
            else if (show.type.equals("podcast")) {

                // Podcast shows need a non-null podcastChannel and episode type here.
                if (show.podcastChannel.podcastChannelEpisodeType.equals("serial")) {
                    Collections.sort(displayAudibles, podcastSerialComparator);
                }
                else {
                    Collections.sort(displayAudibles, podcastEpisodicComparator);
                }
            }
        }

        return displayAudibles;
    }

    /**
     * The boxset, listen-again and episodic comparators all put the newest pubDate first.
     */
    private Comparator<AudibleItem> boxsetComparator = new Comparator<AudibleItem>() {

        public int compare(AudibleItem a1, AudibleItem a2) {
            return a2.getPubDate().compareTo(a1.getPubDate());
        }
    };

    private Comparator<AudibleItem> listenAgainComparator = new Comparator<AudibleItem>() {

        public int compare(AudibleItem a1, AudibleItem a2) {
            return a2.getPubDate().compareTo(a1.getPubDate());
        }
    };

    private Comparator<AudibleItem> podcastEpisodicComparator = new Comparator<AudibleItem>() {

        public int compare(AudibleItem a1, AudibleItem a2) {
            return a2.getPubDate().compareTo(a1.getPubDate());
        }
    };

    /**
     * Serial podcasts run oldest first, so episodes play in publication order.
     */
    private Comparator<AudibleItem> podcastSerialComparator = new Comparator<AudibleItem>() {

        public int compare(AudibleItem a1, AudibleItem a2) {
            return a1.getPubDate().compareTo(a2.getPubDate());
        }
    };

    /**
     * Builds a fresh list on each call rather than using displayAudibles, in allAudibles order.
     */
    public ArrayList<AudibleItem> getAudiblesTeasers() {

        Logger.d("AUD getAudiblesTeasers()");

        ArrayList<AudibleItem> results = new ArrayList<>();

        for (AudibleItem audible:allAudibles) {
            if (audible.isTeaser()) {
                results.add(audible);
            }
        }

        return results;
    }

    public int getDefaultSeason() {
	    return defaultSeason;
    }

    public int getNextPage() {
	    return paginationNext;
    }

    /**
     * Season keys run in descending order, then -1 is appended as an extra last entry, e.g.
     * seasons {1, 3, 2} give [3, 2, 1, -1].
     */
    public ArrayList<Integer> getSeasonNumbers() {

        Logger.d("AUD getSeasonNumbers()");

        ArrayList<Integer> seasonNumbers = new ArrayList<>();

        for (HashMap.Entry<Integer, ArrayList<AudibleItem>> entry: audibles.entrySet()) {
            seasonNumbers.add(entry.getKey());
        }

        Collections.sort(seasonNumbers, Collections.reverseOrder());

        seasonNumbers.add(-1);

        return seasonNumbers;
    }

    @Override
    public void handleHeaders(Headers headers) {

        Logger.d("AUD handleHeaders()");

        // A missing header makes parseInt throw on null, so this value, like the per-page and
        // total values, stays as it was.
        String cnt = headers.get("Pagination-Count");
        try {
            paginationCount = Integer.parseInt(cnt);
        }
        catch (Exception e) {	}

        // Current takes the old next value before next is updated, e.g. first response with
        // Pagination-Next 2 gives current 1 and next 2; a final response with no header gives next
        // 0.
        paginationCurrent = paginationNext;

        if (headers.get("Pagination-Next") != null) {
            String nxt = headers.get("Pagination-Next");
            try {
                // If the header is present but not numeric, next stays equal to current, so
                // hasNextPage turns false.
                paginationNext = Integer.parseInt(nxt);
            } catch (Exception e) {
            }
        }
        else {
            paginationNext = 0;
        }

        String ppg = headers.get("Pagination-PerPage");
        try {
            paginationPerPage = Integer.parseInt(ppg);
        }
        catch (Exception e) {	}

        String tl = headers.get("Pagination-Total");
        try {
            paginationTotal = Integer.parseInt(tl);
        }
        catch (Exception e) {	}

        Logger.d("AUD Headers");
        Logger.d("AUD paginationCurrent: " + paginationCurrent);
        Logger.d("AUD paginationNext: " + paginationNext);
    }

    public boolean hasAudibles() {
	    return allAudibles != null && allAudibles.size() > 0;
    }

    public boolean hasMultipleSeasons() {
	    return audibles.size() > 1;
    }

    /**
     * True only while the next page number is past the one just fetched.
     */
    public boolean hasNextPage() {
        return paginationNext > paginationCurrent;
    }

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void parseData(InputStream is) {
		Logger.d("AUD parseData()");
        Logger.d("AUD url: " + getUrl());

		// Set before parsing, so isLoaded stays true even when parsing fails.
		loaded = true;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            // allAudibles is not cleared, so successive pages accumulate unless clear() is called
            // first.
            audibles.clear();

            Type listType = new TypeToken<ArrayList<AudibleItem>>(){ }.getType();
            // An empty body gives null here; the loop below then throws and observers receive that
            // exception.
            ArrayList<AudibleItem> feedAudibles = gson.fromJson(reader, listType);

            boolean premium = ListenMainApplication.getInstance().isAppPremium();

            for (AudibleItem audible : feedAudibles) {
                // Premium-only items are dropped unless the app is premium.
                if (premium || !audible.isPremiumOnly) {
                    allAudibles.add(audible);
                }
            }

            // Sorts newest first by publishedAt. Items whose date fails to parse are placed after
            // all dated items.
            Collections.sort(allAudibles, new Comparator<AudibleItem>() {
                @Override
                public int compare(AudibleItem a1, AudibleItem a2) {
                    Date d1 = parsePublishedAt(a1.publishedAt);
                    Date d2 = parsePublishedAt(a2.publishedAt);
                    if (d1 == null || d2 == null) {
                        // Example: a1 undated and a2 dated gives 1 - 0 = 1, placing a1 later; both
                        // undated gives 0.
                        return (d1 == null ? 1 : 0) - (d2 == null ? 1 : 0);
                    }
                    return d2.compareTo(d1);
                }
            });

            for (AudibleItem audible : allAudibles) {

                if (show != null) {
                    // Only filled when setShow ran before parsing.
                    audible.show = show.title;
                }

                int seasonNumber = DEFAULT_SEASON;
                if (audible.podcastEpisode != null) {
                    seasonNumber = audible.podcastEpisode.podcastSeasonNumber;
                }

                // Tracks the largest season across all items, e.g. episodes in seasons 1 and 3
                // make defaultSeason 3.
                if (seasonNumber > defaultSeason) {
                    defaultSeason = seasonNumber;
                }

                ArrayList<AudibleItem> list = audibles.get(seasonNumber);

                if (list == null) {
                    list = new ArrayList<>();
                    Logger.d("AUD Adding season: " + seasonNumber);
                    audibles.put(seasonNumber, list);
                }

                list.add(audible);
            }

            Logger.d("AUD allAudibles.size(): " + allAudibles.size());
        }
        catch (Exception e) {

            // allAudibles may already hold some items from this response when an exception reaches
            // here.
            Logger.d("AUD Exception: " + e.getMessage());

            setChanged();
            notifyObservers(e);
            return;
        }

        setChanged();
        // Observers get the live map instance, which the next parseData clears and refills.
        notifyObservers(audibles);
	}

	public void setLoaded(boolean loaded) {
	    this.loaded = loaded;
    }

	public void setShow(ShowItem show) {
	    this.show = show;
    }

	@Override
	public void startFeed() {
		// Reset before the base class starts the request, so isLoaded reads false until parseData
		// runs.
		loaded = false;
		super.startFeed();
	}

	/**
	 * Same refill as getAllAudibles without returning the list.
	 */
	public void updateAllAudibles() {

        Logger.d("AUD updateAllAudibles()");

        displayAudibles.clear();

        if (allAudibles != null) {
            displayAudibles.addAll(allAudibles);
        }
    }
}
