/*
 * Parses a JSON stream into a PremiumInfoItem with Gson and reports the outcome to the Feed's
 * observers: the parsed item on success, or the caught exception on any failure.
 */
package com.bratebex.listen.model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import advert.Feed;

import com.google.gson.Gson;

public class PremiumInfoFeed extends Feed{

	@SuppressWarnings("unused")
	private static final String TAG = PremiumInfoFeed.class.getSimpleName();

	private Gson gson = new Gson();

	private PremiumInfoItem premiumInfoItem;

	public PremiumInfoItem getPremiumInfoItem() {
		return premiumInfoItem;
	}

	@Override
	public void parseData(InputStream stream) {
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			// If parsing throws, premiumInfoItem keeps the value from the previous parse, and
			// observers get the exception instead.
			premiumInfoItem = gson.fromJson(reader, PremiumInfoItem.class);
		}catch (Exception e){
			setChanged();
			notifyObservers(e);
			return;
		}
		setChanged();
		notifyObservers(premiumInfoItem);
	}
}
