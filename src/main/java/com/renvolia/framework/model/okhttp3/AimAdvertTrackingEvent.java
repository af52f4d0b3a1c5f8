/*
 * Pairs a tracking URL with an event type string. It is read from one element of a trackingEvents
 * array in advert or companion JSON, or restored from a Parcel. Adverts and companions hold these
 * in lists that are parcelled through writeList.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AimAdvertTrackingEvent implements Parcelable {

    public String url;
    public String type;

    public AimAdvertTrackingEvent() {
    }

    /**
     * Constructor from JSON
     */
    public AimAdvertTrackingEvent(JSONObject jsonObject) {
        // A missing key leaves its field null, and JSON errors are swallowed.
        super();
        try {
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
            }
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parcelable
     */

    private AimAdvertTrackingEvent(Parcel in) {
        // Read in the same order writeToParcel writes them: url, then type.
        url = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(type);
    }

    public static final Creator<AimAdvertTrackingEvent> CREATOR = new Creator<AimAdvertTrackingEvent>() {
        @Override
        public AimAdvertTrackingEvent createFromParcel(Parcel in) {
            return new AimAdvertTrackingEvent(in);
        }

        @Override
        public AimAdvertTrackingEvent[] newArray(int size) {
            return new AimAdvertTrackingEvent[size];
        }
    };

    @Override
    public String toString() {
        return "AimAdvertTrackingEvent{" +
                "url='" + url + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Getters
     */

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

}
