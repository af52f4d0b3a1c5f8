/*
 * Handles the reply to a token request. Response headers pass the authorization token, warning and
 * expiry to the application, and the JSON body is parsed into a MakeTokenResult. Observers then
 * receive either that result or the JsonSyntaxException, and the accessors report success and the
 * error text from the last parsed result.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import advert.Feed;

import app.media.Logger;

import okhttp3.Headers;

import com.google.gson.Gson;

public class LoginMakeTokenFeed extends Feed {
	
	private Gson gson;
	private MakeTokenResult result;
	
	public LoginMakeTokenFeed() {}
	
	/**
	 * Returns "Unknown" until a body has parsed into a result; after that it returns the server's
	 * error, which may be null.
	 */
	public String getErrorMessage() {
		return (result != null) ? result.error : "Unknown";
	}
	
	@Override
	public void handleHeaders(Headers headers) {
		Logger.d("AUTH handleHeaders() - MakeTokenFeed");
		
		if (headers != null)
		{
			Logger.d("AUTH headers received");
			
			String xAuthorization = (headers.get("X-Authorization") != null) ? headers.get("X-Authorization") : null;
			String xWarning = (headers.get("X-Warning") != null) ? headers.get("X-Warning") : null;
			long xAuthorizationExpiry = 0;
			// The expiry stays 0 when the header is absent or is not a valid long.
			if (headers.get("X-Authorization-Expiry") != null) {
				try {
					xAuthorizationExpiry = Long.parseLong(headers.get("X-Authorization-Expiry"));
				} catch (Exception e) {
					// Silently fail
				}
			}
			
			ListenMainApplication app = ListenMainApplication.getInstance();
			app.setAuthorizationInfo(xAuthorization, xWarning, xAuthorizationExpiry);
		}
	}
	
	public boolean isSuccess() {
		return (result != null && result.success);
	}
	
	@Override
	public void parseData(InputStream in) {
		gson = new Gson();
		try {
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));                
			// An empty body leaves result null, so isSuccess is false and observers receive null.
			result = gson.fromJson(reader, MakeTokenResult.class);

			// result can be null for an empty body, so it is only logged
			// when present.
			if (result != null) {
				Logger.d("AUTH success: " + result.success);
				Logger.d("AUTH error: " + result.error);
			}
		}
		catch (JsonSyntaxException ex) {
			// On malformed JSON, result is not reassigned and keeps any earlier value, while
			// observers receive the exception instead.
			setChanged();
			notifyObservers(ex);
			return;
		}
		gson = null;
		
		setChanged();
		notifyObservers(result);
	}
	
	/**
	 * Inner, non-static class; Gson fills success and error from the body's matching keys.
	 */
	public class MakeTokenResult {

		public boolean success;
		public String error;

		public MakeTokenResult() {
			success = false;
			error = null;
		}
	}
}
