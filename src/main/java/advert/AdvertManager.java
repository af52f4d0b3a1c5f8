/*
 * Loads a JSON advert feed, falling back to a bundled resource when loading fails, and keeps its
 * ad units both as the raw array and as AimAdvertAdUnit objects. It also decides which adverts may
 * be shown now by combining a date range, a daily time window, a weekday list, a minimum gap
 * between displays and a per-day display cap. Display history is kept in a Preferences store under
 * keys that start with the advert id. Observers receive the raw unit array after each parse, and
 * separately a URL or null from requestAudio, which runs a second feed and relays its result.
 * requestAudio only runs that feed once load or init has set the context.
 */
package advert;

import android.content.Context;

import app.streaming.Preferences;

import com.renvolia.framework.model.okhttp3.AimAdvertAdUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertManager extends JsonFeed implements Observer {
    /**
     * Raw "adUnits" array from the last successful parse; it is null until then, and the
     * deprecated lookups return null while it is.
     */
    public JSONArray adUnitArray = null;
    /**
     * Parsed form of the same units, cleared and rebuilt by each parse; the list object itself is
     * kept, so callers holding it from getAdUnits see the updates.
     */
    public ArrayList<AimAdvertAdUnit> adUnits = new ArrayList<AimAdvertAdUnit>();
    /**
     * Second feed used only by requestAudio; this manager subscribes to it for one result per
     * request.
     */
    public AudioUrlFeed audioFeed = new AudioUrlFeed();
    /**
     * Copied onto audioFeed on every requestAudio call, so the setters below take effect from the
     * next request.
     */
    public int audioConnectTimeout = 5000;
    public int audioReadTimeout = 5000;
    public int audioLoadTimeout = 5000;
    /**
     * Display history store, read from "AimAdvertSettings"; its keys are the advert id followed by
     * LastDisplayTime, NoOfDisplaysToday or LastDisplayDay.
     */
    public Preferences adSettings = new Preferences();
    /**
     * Bundled fallback feed used by handleError; only load sets it, so it stays 0 when only init
     * is used.
     */
    public int resourceId;

    public AdvertManager() {
        // The advert feed uses 3000 for each timeout, independent of the audio feed's 5000
        // defaults.
        setConnectTimeout(3000);
        setReadTimeout(3000);
        setLoadTimeout(3000);
    }

    public AdvertManager(Context context) {
        this();
        adSettings.load(context, "AimAdvertSettings");
    }

    /**
     * Maps today's weekday, in the default time zone, to a lower-case three-letter code and checks
     * whether that code occurs anywhere in daysStr, so "mon,wed,fri" passes on a Wednesday; the
     * match is a case-sensitive substring search.
     */
    public final boolean isValidDay(String daysStr) {
        String day = null;

        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = "sun";
                break;
            case Calendar.MONDAY:
                day = "mon";
                break;
            case Calendar.TUESDAY:
                day = "tue";
                break;
            case Calendar.WEDNESDAY:
                day = "wed";
                break;
            case Calendar.THURSDAY:
                day = "thu";
                break;
            case Calendar.FRIDAY:
                day = "fri";
                break;
            case Calendar.SATURDAY:
                day = "sat";
                break;
        }

        return daysStr.contains(day);
    }

    /**
     * Compares the current time in the default time zone, as an HHmm integer, with the window's
     * start and end after removing their colons, and both bounds are inclusive: "09:30" to "17:00"
     * becomes 930..1700, so 12:05 (1205) is inside. A missing key or a non-numeric value is logged
     * and counts as outside.
     */
    public final boolean isWithinTimeWindow(JSONObject aTimeWindow) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm", Locale.UK);
            int start = Integer.valueOf(aTimeWindow.getString("start").replace(":", ""));
            int end = Integer.valueOf(aTimeWindow.getString("end").replace(":", ""));
            int currTime = Integer.valueOf(simpleDateFormat.format(new Date()));
            if (currTime >= start && currTime <= end)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the display moment in whole seconds since the epoch, the unit the minimumAdGap check
     * in isAdvertValid compares against, and saves at once.
     */
    public final void recordDisplay(JSONObject ad) {
        try {
            String id = ad.getString("id");
            adSettings.set(id + "LastDisplayTime", new Date().getTime() / 1000);
            adSettings.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, which parseData clears and refills in place.
     */
    public ArrayList<AimAdvertAdUnit> getAdUnits() {
        return adUnits;
    }


    @Deprecated
    public JSONArray getAdvertsById(String id) {
        if (id != null && adUnitArray != null) {
            for (int i = 0; i < adUnitArray.length(); i++) {
                try {
                    if (adUnitArray.getJSONObject(i).getString("id").equals(id)) {
                        return getValidAds(adUnitArray.getJSONObject(i).getJSONArray("adverts"));
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }

    @Deprecated
    public JSONArray getAdvertsByType(String type) {
        if (type != null && adUnitArray != null) {
            for (int i = 0; i < adUnitArray.length(); i++) {
                try {
                    if (adUnitArray.getJSONObject(i).getString("type").equals(type)) {
                        return getValidAds(adUnitArray.getJSONObject(i).getJSONArray("adverts"));
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }

    @Deprecated
    public JSONObject getRandomAdvertById(String id) {
        if (id != null && adUnitArray != null) {
            for (int i = 0; i < adUnitArray.length(); i++) {
                try {
                    if (adUnitArray.getJSONObject(i).getString("id").equals(id)) {
                        JSONArray validAds = getValidAds(adUnitArray.getJSONObject(i).getJSONArray("adverts"));
                        if (validAds != null && validAds.length() > 0) {
                            if (validAds.length() == 1) {
                                return validAds.getJSONObject(0);
                            } else {
                                return validAds.getJSONObject(new Random().nextInt(validAds.length()));
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }

    @Deprecated
    public JSONObject getRandomAdvertByType(String type) {
        if (type != null && adUnitArray != null) {
            for (int i = 0; i < adUnitArray.length(); i++) {
                try {
                    if (adUnitArray.getJSONObject(i).getString("type").equals(type)) {
                        JSONArray validAds = getValidAds(adUnitArray.getJSONObject(i).getJSONArray("adverts"));
                        if (validAds != null && validAds.length() > 0) {
                            if (validAds.length() == 1) {
                                return validAds.getJSONObject(0);
                            } else {
                                return validAds.getJSONObject(new Random().nextInt(validAds.length()));
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }

    @Deprecated
    public JSONArray getValidAds(JSONArray ads) {
        JSONArray ret = new JSONArray();
        if (ads != null && ads.length() > 0) {
            for (int i = 0; i < ads.length(); i++) {
                try {
                    JSONObject ad = ads.getJSONObject(i);
                    boolean valid = isAdvertValid(ad, false);
                    if (valid) {
                        ret.put(ad);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    @Override
    public void handleError(int errorID) {
        // Any feed error falls back to the bundled resource id that load stored; errorID is not
        // inspected.
        loadFromResourceSingleThread(this.context, this.resourceId);
    }

    /**
     * Prepares the feed the same way load does, but sets no URL, starts no load and leaves
     * resourceId untouched.
     */
    public void init(Context aContext) {
        adSettings.load(aContext, "AimAdvertSettings");
        context = aContext;
        setUpdateInterval(-1);
        setMaxLoadErrors(0);
        setCache(aContext, true);
        setHostType("advertHost");
    }

    /**
     * Checking through this overload counts as a display when the advert passes.
     */
    public boolean isAdvertValid(JSONObject ad) {
        return isAdvertValid(ad, true);
    }

    /**
     * Load the advert JSON feed
     *
     * @param aContext   Android application context
     * @param aUrl       URL to request with
     * @param aResId     Resource id of local JSON file for backup
     * @return Always true
     */
    public boolean load(Context aContext, String aUrl, int aResId) {
        adSettings.load(aContext, "AimAdvertSettings");
        context = aContext;

        // Stored before loading so that handleError can fall back to the same resource.
        resourceId = aResId;

        setUpdateInterval(-1);
        setMaxLoadErrors(0);
        setCache(aContext, true);
        setHostType("advertHost");

        setUrl(aUrl);
        // A false result from the initial load goes straight to the bundled resource.
        if (!load()) {
            loadFromResourceSingleThread(aContext, aResId);
        }
        return true;
    }

    @Override
    public void parseData(JSONObject data) {
        try {
            // The raw array is replaced before the typed list; if "adUnits" is missing, both keep
            // their previous contents and observers are not notified.
            adUnitArray = data.getJSONArray("adUnits");
        }
        catch (JSONException e) {
            String message = e.getMessage();
            return;
        }

        try {
            JSONArray newAdUnitArray = data.getJSONArray("adUnits");

            // Cleared only once the array is known to exist; if an AimAdvertAdUnit fails to build,
            // the list keeps the units built so far and observers are still notified.
            adUnits.clear();

            for (int i = 0; i < newAdUnitArray.length(); i++) {
                adUnits.add(new AimAdvertAdUnit(newAdUnitArray.getJSONObject(i)));
            }
        }
        catch (Exception e) {
            String message = e.getMessage();
        }

        setChanged();
        // Observers get the raw JSONArray here, while the audio path sends a String or null, so an
        // observer of both must tell them apart by type.
        notifyObservers(adUnitArray);
    }

    public void requestAudio(String url) {
        // Stops any request still running before the shared feed is reconfigured.
        audioFeed.stopFeed();

        // Without a context the URL is handed straight to observers unchanged.
        if (context != null) {
            audioFeed.setUrl(url);
            audioFeed.setMaxLoadErrors(0);
            audioFeed.setUpdateInterval(-1);
            audioFeed.setConnectTimeout(audioConnectTimeout);
            audioFeed.setReadTimeout(audioReadTimeout);
            audioFeed.setLoadTimeout(audioLoadTimeout);
            // Added on every request and removed in update after the first callback, so each
            // request relays one result.
            audioFeed.addObserver(this);
            audioFeed.setCache(context, true);
            audioFeed.startFeed();
        }
        else {
            setChanged();
            notifyObservers(url);
        }
    }

    public void setAimAdvertAudioConnectTimeout(int timeout) {
        audioConnectTimeout = timeout;
    }

    public void setAimAdvertAudioLoadTimeout(int timeout) {
        audioLoadTimeout = timeout;
    }

    public void setAimAdvertAudioReadTimeout(int timeout) {
        audioReadTimeout = timeout;
    }

    /**
     * Handle callback from the audio feed
     *
     * @param observable Identifies the observable that has called this method
     * @param data Parameter used to send data from the observable to this method
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only results from audioFeed are relayed: a String is forwarded as the audio URL and any
        // other value becomes null, so observers see a failure as null.
        if (observable == audioFeed) {
            // Unsubscribes first, so a later notification from the same feed is not relayed again.
            audioFeed.deleteObserver(this);

            if (data.getClass() == String.class) {
                String url = (String) data;

                setChanged();
                notifyObservers(url);
            }
            else {
                setChanged();
                notifyObservers(null);
            }
        }
    }

    /**
     * Runs the date range, time window and weekday checks, then, only if the advert is still
     * valid, the minimum gap and daily cap; a missing optional key skips its check. With
     * isRecording true, a passing advert has its display time, today's count and day stored.
     */
    public boolean isAdvertValid(JSONObject advert, boolean isRecording) {
        boolean validAdvert = true;

        // A null advert skips every check and returns true.
        if (advert != null) {
            try {
                Date currentDate = new Date();
                String advertId = advert.getString("id");

                long noOfDisplaysToday = adSettings.getLong(advertId + "NoOfDisplaysToday");
                final long lastDisplayDay = adSettings.getLong(advertId + "LastDisplayDay");
                // Whole days since the epoch in UTC, so the daily count starts again at UTC
                // midnight rather than local midnight.
                final long currentDay = currentDate.getTime() / (24 * 60 * 60 * 1000);

                try {
                    // Dates are parsed as UTC in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern.
                    SimpleDateFormat iso8601Date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);

                    iso8601Date.setTimeZone(TimeZone.getTimeZone("utc"));

                    // Both keys must be present for either bound to apply, since a missing
                    // startDate throws before endDate is read.
                    String startDate = advert.getString("startDate");
                    String endDate = advert.getString("endDate");

                    if (startDate != null) {
                        if (currentDate.before(iso8601Date.parse(startDate))) {
                            validAdvert = false;
                        }
                    }

                    if (endDate != null) {
                        if (currentDate.after(iso8601Date.parse(endDate))) {
                            validAdvert = false;
                        }
                    }
                } catch (JSONException ignored) {
                }

                try {
                    JSONObject time = advert.getJSONObject("time");

                    if (time != null) {
                        if (!isWithinTimeWindow(time)) {
                            validAdvert = false;
                        }
                    }
                } catch (JSONException ignored) {
                }

                try {
                    String days = advert.getString("days");

                    if (days != null) {
                        if (!isValidDay(days)) {
                            validAdvert = false;
                        }
                    }
                } catch (JSONException ignored) {
                }

                // Check the minimum length of time between displays for the advert
                if (validAdvert) {
                    try {
                        long minAdGap = 0;

                        if (advert.has("minimumAdGap")) {
                            // The gap is in seconds, the same unit as LastDisplayTime: with the
                            // last display at 1000 and a gap of 60, a check at 1050 fails and one
                            // at 1060 passes.
                            minAdGap = Long.valueOf(advert.getString("minimumAdGap"));
                        }

                        long lastDisplayTime = adSettings.getLong(advertId + "LastDisplayTime");

                        // A stored -1 is treated as no recorded display, so the gap never blocks
                        // an advert that has no display on record.
                        if (lastDisplayTime != -1 && (currentDate.getTime() / 1000) < lastDisplayTime + minAdGap) {
                            validAdvert = false;
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Check how many times the advert can be displayed in a day
                if (validAdvert) {
                    try {
                        // Default cap of 100 displays per day when the advert sets none.
                        int dailyThrottle = 100;

                        if (advert.has("dailyThrottle")) {
                            dailyThrottle = Integer.valueOf(advert.getString("dailyThrottle"));
                        }

                        long throttledDisplayCount = 0;

                        if (noOfDisplaysToday != -1) {
                            // The counter starts again when the stored day differs from today.
                            // LastDisplayDay is kept for each advert, so every advert's count
                            // starts again on its own first display of a new day.
                            if (lastDisplayDay != -1 && lastDisplayDay == currentDay) {
                                throttledDisplayCount = noOfDisplaysToday;
                            }
                        }

                        // Counts the display being considered: with 3 stored for today and a cap
                        // of 3, the result is 4, which exceeds the cap, so the advert fails; on a
                        // new day the count starts from 1.
                        throttledDisplayCount += 1;
                        noOfDisplaysToday = throttledDisplayCount;

                        if (throttledDisplayCount > dailyThrottle) {
                            validAdvert = false;
                        }
                    }
                    catch(Exception ignored) {}
                }

                if (validAdvert) {
                    if (isRecording) {
                        recordDisplay(advert);
                        // Saved only when the advert is valid and recording is on, so failed or
                        // non-recording checks leave the counters unchanged.
                        adSettings.set(advertId + "NoOfDisplaysToday", noOfDisplaysToday);
                        adSettings.set(advertId + "LastDisplayDay", currentDay);
                        adSettings.set("LastDisplayDay", currentDay);
                        adSettings.save();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return validAdvert;
    }
}
