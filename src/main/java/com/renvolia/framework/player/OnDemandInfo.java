/*
 * Parcelable record of an on-demand item's playback progress: an id plus position, duration and
 * the furthest position reached, starting at null and 0.
 */
package com.renvolia.framework.player;

import android.os.Parcel;
import android.os.Parcelable;

public class OnDemandInfo implements Parcelable {
	
	// ********************************************
    // fields
    // ********************************************

	public String id;
	public int position;
	public int duration;
	public int furthestPosition;
	
	// ********************************************
    // constructors
    // ********************************************

	public OnDemandInfo() {
		id = null;
		position = 0;
		duration = 0;
		furthestPosition = 0;
	}
	
	// ********************************************
    // parcelable interface
    // ********************************************
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the Parcel constructor, which reads id, position,
		// duration and furthestPosition in the same sequence; any mismatch shifts every value.
		dest.writeString(id);
		dest.writeInt(position);
		dest.writeInt(duration);
		dest.writeInt(furthestPosition);
	}

	public static final Parcelable.Creator<OnDemandInfo> CREATOR = new Parcelable.Creator<OnDemandInfo>() {
		@Override
		public OnDemandInfo createFromParcel(Parcel in) {
			return new OnDemandInfo(in);
		}

		@Override
		public OnDemandInfo[] newArray(int size) {
			return new OnDemandInfo[size];
		}
	};

	/**
	 * Used by CREATOR. It reads the fields in writeToParcel order, and a null id comes back null.
	 */
	public OnDemandInfo(Parcel in) {
		id = in.readString();
		position = in.readInt();
		duration = in.readInt();
		furthestPosition = in.readInt();
	}
	
}
