/*
 * Fetches the premium status as JSON, sending the app's authorization token as a header, and hands
 * observers either the parsed PremiumStatusItem or the JsonSyntaxException that stopped parsing.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import advert.Feed;

import com.google.gson.Gson;

public class PremiumStatusFeed extends Feed {

	@SuppressWarnings("unused")
	private static final String TAG = PremiumStatusFeed.class.getSimpleName();

	private Gson gson = new Gson();

	private PremiumStatusItem premiumStatusItem;

	public PremiumStatusItem getPremiumStatusItem() {
		return premiumStatusItem;
	}

	@Override
	public void parseData(InputStream stream) {
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			premiumStatusItem = gson.fromJson(reader, PremiumStatusItem.class);
		}catch (JsonSyntaxException e){
			setChanged();
			notifyObservers(e);
			return;
		}
		setChanged();
		notifyObservers(premiumStatusItem);
	}

	@Override
	public void startFeed() {
		// The header is set or removed before super.startFeed, so each run sends the current token
		// and drops an old one once the token is null.
		ListenMainApplication app = ListenMainApplication.getInstance();
		String auth = app.getAuthorizationToken();
		if (auth != null) {
			replaceHeader("Authorization", auth);
		} else {
			removeHeader("Authorization");
		}

		super.startFeed();
	}
}
