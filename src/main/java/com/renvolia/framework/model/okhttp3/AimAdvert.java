/*
 * Describes one advert from a JSON payload: its media URLs, tracking events and companion, plus
 * the scheduling rules that decide whether it may be shown now. isValid runs those rules in turn:
 * start and end date, time-of-day window through isWithinTimeWindow, weekday list, minimum gap and
 * daily throttle. When asked, it records the display in Preferences under keys prefixed with the
 * advert id. Objects are built either from a JSONObject, where every key is optional, or from a
 * Parcel, whose read order has to match writeToParcel.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.streaming.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class AimAdvert implements Parcelable {

    public String title;
    public String id;
    public String startDate;
    public String endDate;
    public AimAdvertTime time;
    public String days;
    public String imageUrl;
    public String linkUrl;
    public String videoUrl;
    public String audioUrl;
    public String displayTime;
    public String minimumAdGap;
    public String dailyThrottle;
    public ArrayList<AimAdvertTrackingEvent> trackingEvents;
    public AimAdvertCompanion companion;

    /**
     * Is the current time of day (HHmm) within the advert's start and end time
     */
    public final boolean isWithinTimeWindow(AimAdvertTime time) {
        try {
            // The clock time is formatted in the device's default time zone and compared as a
            // four-digit number, so 14:15 becomes 1415.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.UK);
            String currentTime = sdf.format(new Date());
            // Colons are stripped, so a start of "06:30" becomes 630 and an end of "18:00" becomes
            // 1800. Both ends are inclusive, so 1415 and 1800 pass but 1801 does not. A null or
            // non-numeric start or end throws, is logged, and yields false.
            int requiredStart = Integer.valueOf(time.getStart().replace(":", ""));
            int requiredEnd = Integer.valueOf(time.getEnd().replace(":", ""));
            int current = Integer.valueOf(currentTime);
            if (current >= requiredStart && current <= requiredEnd) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Validate an advert is within it's allowed time settings
     *
     * @param preferences - The SDKs {@link Preferences}
     * @param increment - Should the displays count be incremented ?
     *
     * @return - Is this advert valid based on it's timings
     */
    public boolean isValid(Preferences preferences, boolean increment) {
        // Each check only clears this flag and the method carries on without returning early, so
        // later checks still run, and can still throw, after an earlier one has failed.
        boolean valid = true;
        try {
            Date now = new Date();
            long lastDisplayTime;
            // A stored value of -1 is treated as never stored for every key read in this method.
            long noOfDisplaysToday = preferences.getLong(id + "NoOfDisplaysToday");
            // The day key is per advert; the shared key is only read when none is stored yet.
            long lastDisplayDay = preferences.getLong(id + "LastDisplayDay");
            if (lastDisplayDay == -1) {
                lastDisplayDay = preferences.getLong("LastDisplayDay");
            }
            // Whole days since the epoch in UTC, from milliseconds: 172800000 ms is day 2. Two
            // displays on the same UTC day get the same number.
            long nowDay = now.getTime() / 86400000;
            // Start and end dates are parsed as UTC with a literal trailing Z. A string that does
            // not match makes parse throw; the outer catch logs it and the method returns whatever
            // valid held at that moment.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
            sdf.setTimeZone(TimeZone.getTimeZone("utc"));
            // Check against advert start date
            if (startDate != null) {
                if (now.before(sdf.parse(startDate))) {
                    valid = false;
                }
            }
            // Check against advert end date
            if (endDate != null) {
                if (now.after(sdf.parse(endDate))) {
                    valid = false;
                }
            }
            // Check against advert time window
            if (time != null) {
                if (!isWithinTimeWindow(time)) {
                    valid = false;
                }
            }
            // Check against advert day window
            if (days != null) {
                String currentDay = null;
                Calendar calendar = Calendar.getInstance();
                // Calendar numbers Sunday as 1 through Saturday as 7, in the device's default time
                // zone, which can differ from the UTC day used for nowDay.
                switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                    case 1: currentDay = "sun";
                        break;
                    case 2: currentDay = "mon";
                        break;
                    case 3: currentDay = "tue";
                        break;
                    case 4: currentDay = "wed";
                        break;
                    case 5: currentDay = "thu";
                        break;
                    case 6: currentDay = "fri";
                        break;
                    case 7: currentDay = "sat";
                        break;
                }
                // A plain substring test: a days value of "mon,wed,fri" passes on a Monday, while
                // an empty days string passes on no day.
                if (!days.contains(currentDay)) {
                    valid = false;
                }
            }
            // The gap and throttle checks run only for adverts that passed every schedule check
            // above.
            if (valid) {
                try {
                    long gap = 0;
                    if (minimumAdGap != null) {
                        gap = Long.valueOf(minimumAdGap);
                    }
                    lastDisplayTime = preferences.getLong(id + "LastDisplayTime");
                    if (lastDisplayTime != -1) {
                        // Both sides are in seconds, since the display time is stored in seconds
                        // below. With a last display at 1000 and a gap of 300, a check at 1200
                        // fails and one at 1300 passes. A non-numeric gap throws into the empty
                        // catch and leaves valid unchanged.
                        if (now.getTime() / 1000 < (lastDisplayTime + gap)) {
                            valid = false;
                        }
                    }
                } catch (Exception e) {
                    // Ignore if for some reason this is unsuccessful, there IS a gap value set but it is invalid
                }
                if (valid) {
                    try {
                        // Without a dailyThrottle value an advert may pass this check up to 100
                        // times per day.
                        int throttle = 100;
                        if (dailyThrottle != null) {
                            throttle = Integer.valueOf(dailyThrottle);
                        }
                        // The count starts again when it was never stored or the advert's day key is
                        // not today.
                        if (noOfDisplaysToday == -1 || lastDisplayDay == -1 || lastDisplayDay != nowDay) {
                            noOfDisplaysToday = 0;
                        }
                        // The increment counts the display now being checked. With a throttle of 3
                        // and 3 displays already stored for today, the count reaches 4 and the
                        // advert fails.
                        noOfDisplaysToday++;
                        if (noOfDisplaysToday > throttle) {
                            valid = false;
                        }
                    } catch (Exception e) {
                        // Ignore if for some reason this is unsuccessful, there IS a throttle value set but it is invalid
                    }
                }
                // Counters are written only when the advert passed and the caller asked for it, so
                // a check with increment false leaves Preferences untouched.
                if (valid && increment) {
                    preferences.set(id + "LastDisplayTime", new Date().getTime() / 1000);
                    preferences.set(id + "NoOfDisplaysToday", noOfDisplaysToday);
                    // The shared day key is updated alongside the advert's own; it is the value
                    // read later for any advert that has no day key of its own yet.
                    preferences.set("LastDisplayDay", nowDay);
                    preferences.set(id + "LastDisplayDay", nowDay);
                    preferences.save();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    public AimAdvert() {
    }

    /**
     * Constructor from JSON
     */
    public AimAdvert(JSONObject jsonObject) {
        // Each key is copied only when present, so absent keys leave their fields null. A JSON
        // exception, such as a key holding the wrong type, is swallowed and stops parsing there,
        // so every later field stays null too.
        super();
        try {
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("id")) {
                id = jsonObject.getString("id");
            }
            if (jsonObject.has("startDate")) {
                startDate = jsonObject.getString("startDate");
            }
            if (jsonObject.has("endDate")) {
                endDate = jsonObject.getString("endDate");
            }
            // time and companion are nested objects. Each element of trackingEvents becomes its
            // own AimAdvertTrackingEvent, and the list exists only when the key does.
            if (jsonObject.has("time")) {
                time = new AimAdvertTime(jsonObject.getJSONObject("time"));
            }
            if (jsonObject.has("days")) {
                days = jsonObject.getString("days");
            }
            if (jsonObject.has("imageUrl")) {
                imageUrl = jsonObject.getString("imageUrl");
            }
            if (jsonObject.has("linkUrl")) {
                linkUrl = jsonObject.getString("linkUrl");
            }
            if (jsonObject.has("videoUrl")) {
                videoUrl = jsonObject.getString("videoUrl");
            }
            if (jsonObject.has("audioUrl")) {
                audioUrl = jsonObject.getString("audioUrl");
            }
            if (jsonObject.has("displayTime")) {
                displayTime = jsonObject.getString("displayTime");
            }
            if (jsonObject.has("minimumAdGap")) {
                minimumAdGap = jsonObject.getString("minimumAdGap");
            }
            if (jsonObject.has("dailyThrottle")) {
                dailyThrottle = jsonObject.getString("dailyThrottle");
            }
            if (jsonObject.has("trackingEvents")) {
                JSONArray trackingEventArray = jsonObject.getJSONArray("trackingEvents");
                trackingEvents = new ArrayList<AimAdvertTrackingEvent>();
                for (int i = 0; i < trackingEventArray.length(); i++) {
                    trackingEvents.add(new AimAdvertTrackingEvent(trackingEventArray.getJSONObject(i)));
                }
            }
            if (jsonObject.has("companion")) {
                companion = new AimAdvertCompanion(jsonObject.getJSONObject("companion"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parcelable
     */

    private AimAdvert(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, so adding or moving a
        // field needs the same change in both places.
        title = in.readString();
        id = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        time = in.readParcelable(AimAdvertTime.class.getClassLoader());
        days = in.readString();
        imageUrl = in.readString();
        linkUrl = in.readString();
        videoUrl = in.readString();
        audioUrl = in.readString();
        displayTime = in.readString();
        minimumAdGap = in.readString();
        dailyThrottle = in.readString();
        // The list is created here before reading, so an advert parcelled with a null list comes
        // back with an empty one.
        trackingEvents = new ArrayList<AimAdvertTrackingEvent>();
        in.readList(trackingEvents, AimAdvertTrackingEvent.class.getClassLoader());
        companion = in.readParcelable(AimAdvertCompanion.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(id);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeParcelable(time, flags);
        dest.writeString(days);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(videoUrl);
        dest.writeString(audioUrl);
        dest.writeString(displayTime);
        dest.writeString(minimumAdGap);
        dest.writeString(dailyThrottle);
        dest.writeList(trackingEvents);
        dest.writeParcelable(companion, flags);
    }

    public static final Creator<AimAdvert> CREATOR = new Creator<AimAdvert>() {
        @Override
        public AimAdvert createFromParcel(Parcel in) {
            return new AimAdvert(in);
        }

        @Override
        public AimAdvert[] newArray(int size) {
            return new AimAdvert[size];
        }
    };

    @Override
    public String toString() {
        // Only title and id are included.
        return "AimAdvert{" +
                "title='" + title + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    /**
     * Getters
     */

    public String getAudioUrl() {
        return audioUrl;
    }

    public AimAdvertCompanion getCompanion() {
        return companion;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<AimAdvertTrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * These checks test for null only, so an empty URL string still counts as present.
     */
    public boolean hasAudio() {
        return audioUrl != null;
    }

    public boolean hasImage() {
        return imageUrl != null;
    }

    public boolean hasLink() {
        return linkUrl != null;
    }

    public boolean hasVideo() {
        return videoUrl != null;
    }

}
