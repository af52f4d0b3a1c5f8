/*
 * Holds an advert's daily start and end times as strings. AimAdvert.isWithinTimeWindow strips
 * their colons and compares them as numbers, so values such as "06:30" and "18:00" are expected.
 * The object is read from the nested time object of advert JSON or restored from a Parcel.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AimAdvertTime implements Parcelable {

    public String start;
    public String end;

    public AimAdvertTime() {
    }

    /**
     * Constructor from JSON
     */
    public AimAdvertTime(JSONObject jsonObject) {
        super();
        try {
            // Either key may be missing, which leaves that field null and makes the time-window
            // check fail.
            if (jsonObject.has("start")) {
                start = jsonObject.getString("start");
            }
            if (jsonObject.has("end")) {
                end = jsonObject.getString("end");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parcelable
     */

    private AimAdvertTime(Parcel in) {
        // Same order as writeToParcel: start, then end.
        start = in.readString();
        end = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(start);
        dest.writeString(end);
    }

    public static final Creator<AimAdvertTime> CREATOR = new Creator<AimAdvertTime>() {
        @Override
        public AimAdvertTime createFromParcel(Parcel in) {
            return new AimAdvertTime(in);
        }

        @Override
        public AimAdvertTime[] newArray(int size) {
            return new AimAdvertTime[size];
        }
    };

    @Override
    public String toString() {
        return "AimAdvertTime{" +
                "start='" + start + '\'' +
                ", end='" + end + '\'' +
                '}';
    }

    /**
     * Getters
     */

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

}
