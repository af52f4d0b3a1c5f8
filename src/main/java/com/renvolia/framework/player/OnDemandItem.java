/*
 * Describes one on-demand media item: text metadata, high- and low-quality URLs, an image URL, a
 * MIME type and optional Chromecast extras. It can move between components as a Parcelable or be
 * written with Java serialization, which skips the two transient fields. Equality and hashing use
 * only id, title, description and the two URLs.
 */
package com.renvolia.framework.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class OnDemandItem implements Parcelable, Serializable {

    // ********************************************
    // fields
    // ********************************************
    public String id;

    public String title;
    public String description;

    public String hqUrl;
    public String lqUrl;

    public String imageUrl;

    /**
     * Default MIME type. The constructors replace it only when they are given a non-null mimeType.
     */
    public String mimeType = "audio/mpg";

    // Specific to Chromecast

    public HashMap<String, String> chromecastCustomMetadata;

    /**
     * transient, so Java serialization drops it, and writeToParcel does not write it either; it is
     * null after either round trip.
     */
    public transient JSONObject chromecastCustomData;

    /**
     * transient for Java serialization, yet it is written to and read from the parcel, so it
     * survives parceling only.
     */
    public transient String remoteUrlForChromecast;

    // ********************************************
    // constructors
    // ********************************************
	public OnDemandItem() {
		// Everything except mimeType starts null; mimeType keeps its audio/mpg default.
		id = null;

        title = null;
        description = null;

        hqUrl = null;
        lqUrl = null;

        imageUrl = null;
	}

    /**
     * Single-URL form: hqUrl is also used for lqUrl, so both qualities point at the same stream.
     * id stays null.
     */
    public OnDemandItem(final String title, final String description,
                        final String hqUrl,
                        String imageUrl, final String mimeType) {
		this.title = title;
        this.description = description;

        this.hqUrl = hqUrl;
		this.lqUrl = hqUrl;

        this.imageUrl = imageUrl;

        if (mimeType != null) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Separate quality URLs. id is left null here, so two items built this way compare by title,
     * description and URLs alone.
     */
    public OnDemandItem(final String title, final String description,
                        final String hqUrl, final String lqUrl,
                        final String imageUrl, final String mimeType) {
        this.title = title;
        this.description = description;

        this.hqUrl = hqUrl;
        this.lqUrl = lqUrl;

        this.imageUrl = imageUrl;

        if (mimeType != null) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Same as the six-argument form, plus a separate URL for casting, which stays null when null
     * is passed.
     */
    public OnDemandItem(final String title, final String description, final String hqUrl,
                        final String lqUrl, final String imageUrl, final String mimeType,
                        String remoteUrlForChromecast) {
        this.title = title;
        this.description = description;

        this.hqUrl = hqUrl;
        this.lqUrl = lqUrl;

        this.imageUrl = imageUrl;

        if (mimeType != null) {
            this.mimeType = mimeType;
        }

        if (remoteUrlForChromecast != null) {
            this.remoteUrlForChromecast = remoteUrlForChromecast;
        }
    }

    // ********************************************
    // chromecast
    // ********************************************

    public HashMap<String, String> getChromecastCustomMetadata() {
        return chromecastCustomMetadata;
    }

    public void setChromecastCustomMetadata(HashMap<String, String> chromecastCustomMetadata) {
        this.chromecastCustomMetadata = chromecastCustomMetadata;
    }

    public JSONObject getChromecastCustomData() {
        return chromecastCustomData;
    }

    public void setChromecastCustomData(JSONObject chromecastCustomData) {
        this.chromecastCustomData = chromecastCustomData;
    }

    // ********************************************
    // parcelable interface
    // ********************************************
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// chromecastCustomMetadata is not written, so an item rebuilt from a parcel
		// has it null. Order here must match the Parcel constructor.
		dest.writeString(id);

        dest.writeString(title);
        dest.writeString(description);

        dest.writeString(hqUrl);
        dest.writeString(lqUrl);

        dest.writeString(imageUrl);

        // mimeType is written as stored, so a null assigned after construction comes back null
        // rather than as the default.
        dest.writeString(mimeType);

        dest.writeString(remoteUrlForChromecast);
	}

	public static final Parcelable.Creator<OnDemandItem> CREATOR = new Parcelable.Creator<OnDemandItem>() {
		@Override
		public OnDemandItem createFromParcel(final Parcel in) {
			return new OnDemandItem(in);
		}

		@Override
		public OnDemandItem[] newArray(final int size) {
			return new OnDemandItem[size];
		}
	};

	/**
	 * Reads in writeToParcel order.
	 */
	public OnDemandItem(final Parcel in) {
		id = in.readString();

        title = in.readString();
        description = in.readString();

        hqUrl = in.readString();
        lqUrl = in.readString();

        imageUrl = in.readString();

        mimeType = in.readString();

        remoteUrlForChromecast = in.readString();
	}

    // ********************************************
    // equals and hashcode
    // ********************************************
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OnDemandItem that = (OnDemandItem) o;

        // Each field check treats two nulls as equal and null versus non-null as different.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (hqUrl != null ? !hqUrl.equals(that.hqUrl) : that.hqUrl != null) return false;
        // imageUrl, mimeType and the Chromecast fields are not compared, so items that differ only
        // there are equal.
        return !(lqUrl != null ? !lqUrl.equals(that.lqUrl) : that.lqUrl != null);

    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the usual 31 multiplier, counting null as
        // 0, so equal items hash alike; for example, all five null gives 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (hqUrl != null ? hqUrl.hashCode() : 0);
        result = 31 * result + (lqUrl != null ? lqUrl.hashCode() : 0);
        return result;
    }
}
