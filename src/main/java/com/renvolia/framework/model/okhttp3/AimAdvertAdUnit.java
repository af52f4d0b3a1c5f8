/*
 * Groups the adverts of one ad unit with the unit's type and id, read from JSON or restored from a
 * Parcel. Each element of the adverts array is parsed by the AimAdvert JSON constructor. The list
 * is parcelled through writeList, so each entry goes through AimAdvert's own writeToParcel and
 * CREATOR.
 */
package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AimAdvertAdUnit implements Parcelable {

    public String type;
    public String id;
    public ArrayList<AimAdvert> adverts;

    public AimAdvertAdUnit() {
    }

    /**
     * Constructor from JSON
     */
    public AimAdvertAdUnit(JSONObject jsonObject) {
        super();
        try {
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            if (jsonObject.has("id")) {
                id = jsonObject.getString("id");
            }
            // An exception on any element stops the loop and is swallowed, keeping the adverts
            // parsed before it; without the key, adverts stays null.
            if (jsonObject.has("adverts")) {
                JSONArray advertArray = jsonObject.getJSONArray("adverts");
                adverts = new ArrayList<AimAdvert>();
                for (int i = 0; i < advertArray.length(); i++) {
                    adverts.add(new AimAdvert(advertArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parcelable
     */

    private AimAdvertAdUnit(Parcel in) {
        // Read order mirrors writeToParcel, and adverts is always non-null after unparcelling.
        type = in.readString();
        id = in.readString();
        adverts = new ArrayList<AimAdvert>();
        in.readList(adverts, AimAdvert.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeList(adverts);
    }

    public static final Creator<AimAdvertAdUnit> CREATOR = new Creator<AimAdvertAdUnit>() {
        @Override
        public AimAdvertAdUnit createFromParcel(Parcel in) {
            return new AimAdvertAdUnit(in);
        }

        @Override
        public AimAdvertAdUnit[] newArray(int size) {
            return new AimAdvertAdUnit[size];
        }
    };

    @Override
    public String toString() {
        return "AimAdvertAdUnit{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", adverts=" + adverts +
                '}';
    }

    /**
     * Getters
     */

    public ArrayList<AimAdvert> getAdverts() {
        return adverts;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

}
