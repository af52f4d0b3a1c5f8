/*
 * Parcelable description of a live station stream: an id, a name and a description, a high- and a
 * low-quality stream URL, a flag choosing high quality and a flag for parsing Shoutcast metadata.
 * It only holds values and does no validation.
 */
package com.renvolia.framework.player;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamInfo implements Parcelable {
	
	// ********************************************
    // fields
    // ********************************************
	public String stationId;
	public String stationName;
	public String stationDesc;
	
	public String hqStream;
	public String lqStream;
	
	public boolean hq;
	public boolean parseShoutcastMetaData;
	
	// ********************************************
    // constructors
    // ********************************************
	public StreamInfo(final String stationId, final String stationName, final String stationDesc, final String hqStream, final String lqStream, final boolean hq, final boolean parseShoutcastMetaData) {
		this.stationId = stationId;
		this.stationName = stationName;
		this.stationDesc = stationDesc; 
		this.hqStream = hqStream;
		this.lqStream = lqStream;
		this.hq = hq;
		this.parseShoutcastMetaData = parseShoutcastMetaData;
	}
	
	/**
	 * Empty form: strings are null and both flags are false.
	 */
	public StreamInfo() {
		stationId = null;
		stationName = null;
		stationDesc = null; 
		hqStream = null;
		lqStream = null;
		hq = false;
		parseShoutcastMetaData = false;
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
		// The order must match the Parcel constructor: five strings, then the two flags.
		dest.writeString(stationId);
		dest.writeString(stationName);
		dest.writeString(stationDesc);
		
		dest.writeString(hqStream);
		dest.writeString(lqStream);
		
		// Each flag is written as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (hq ? 1 : 0));
		dest.writeByte((byte) (parseShoutcastMetaData ? 1 : 0));
	}

	public static final Parcelable.Creator<StreamInfo> CREATOR = new Parcelable.Creator<StreamInfo>() {
		@Override
		public StreamInfo createFromParcel(final Parcel in) {
			return new StreamInfo(in);
		}

		@Override
		public StreamInfo[] newArray(final int size) {
			return new StreamInfo[size];
		}
	};

	/**
	 * Used by CREATOR; null strings come back as null.
	 */
	public StreamInfo(final Parcel in) {
		stationId = in.readString();
		stationName = in.readString();
		stationDesc = in.readString();
		
		hqStream = in.readString();
		lqStream = in.readString();
		
		// Any non-zero byte reads back as true, so 1 becomes true and 0 becomes false.
		hq = in.readByte() != 0;
		parseShoutcastMetaData = in.readByte() != 0;
	}
	
}
