/*
 * Holds a companion item shown alongside an advert: link and image URLs, size and type, and its
 * own tracking events. It is filled from the nested companion object of an advert's JSON or
 * restored from a Parcel. Height and width stay raw strings, with no number parsing here.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AimAdvertCompanion implements Parcelable {

    public String linkUrl;
    public String imageUrl;
    public String height;
    public String width;
    public ArrayList<AimAdvertTrackingEvent> trackingEvents;
    public String type;

    public AimAdvertCompanion() {
    }

    /**
     * Constructor from JSON
     */
    public AimAdvertCompanion(JSONObject jsonObject) {
        // Keys are optional. A JSON exception stops parsing and is swallowed, so every field after
        // the failing key stays null, including type, which is read last.
        super();
        try {
            if (jsonObject.has("linkUrl")) {
                linkUrl = jsonObject.getString("linkUrl");
            }
            if (jsonObject.has("imageUrl")) {
                imageUrl = jsonObject.getString("imageUrl");
            }
            if (jsonObject.has("height")) {
                height = jsonObject.getString("height");
            }
            if (jsonObject.has("width")) {
                width = jsonObject.getString("width");
            }
            // Each array element becomes an AimAdvertTrackingEvent, and the list is null when the
            // key is absent.
            if (jsonObject.has("trackingEvents")) {
                JSONArray trackingEventArray = jsonObject.getJSONArray("trackingEvents");
                trackingEvents = new ArrayList<AimAdvertTrackingEvent>();
                for (int i = 0; i < trackingEventArray.length(); i++) {
                    trackingEvents.add(new AimAdvertTrackingEvent(trackingEventArray.getJSONObject(i)));
                }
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

    private AimAdvertCompanion(Parcel in) {
        // Read order must match writeToParcel, where the tracking list sits between width and
        // type.
        linkUrl = in.readString();
        imageUrl = in.readString();
        height = in.readString();
        width = in.readString();
        // After unparcelling the list is empty or filled, never null.
        trackingEvents = new ArrayList<AimAdvertTrackingEvent>();
        in.readList(trackingEvents, AimAdvertTrackingEvent.class.getClassLoader());
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(linkUrl);
        dest.writeString(imageUrl);
        dest.writeString(height);
        dest.writeString(width);
        dest.writeList(trackingEvents);
        dest.writeString(type);
    }

    public static final Creator<AimAdvertCompanion> CREATOR = new Creator<AimAdvertCompanion>() {
        @Override
        public AimAdvertCompanion createFromParcel(Parcel in) {
            return new AimAdvertCompanion(in);
        }

        @Override
        public AimAdvertCompanion[] newArray(int size) {
            return new AimAdvertCompanion[size];
        }
    };

    @Override
    public String toString() {
        return "AimAdvertCompanion{" +
                "linkUrl='" + linkUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", height='" + height + '\'' +
                ", width='" + width + '\'' +
                ", trackingEvents=" + trackingEvents +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Getters
     */

    public String getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public ArrayList<AimAdvertTrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }

    public String getType() {
        return type;
    }

    public String getWidth() {
        return width;
    }

}
