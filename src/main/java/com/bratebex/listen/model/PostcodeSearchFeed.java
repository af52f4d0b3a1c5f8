/*
 * Parses a feed response holding a JSON array of station codes and reports the outcome to
 * observers.
 */
package com.bratebex.listen.model;

import com.google.gson.reflect.TypeToken;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import advert.Feed;


import com.google.gson.Gson;

public class PostcodeSearchFeed extends Feed
	{
	private Gson gson = new Gson();
	public ArrayList<String> stationCodes = new ArrayList<>();
		
	@Override
	public void parseData(InputStream is) 
		{						
		try 
			{
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			// On success observers receive the new list. On malformed JSON they receive the
			// JsonSyntaxException, and stationCodes keeps its earlier contents.
			stationCodes = (ArrayList) gson.fromJson(br, new TypeToken<ArrayList<String>>(){}.getType());

			} 
		catch (JsonSyntaxException e) 
			{
			setChanged();
			notifyObservers(e);
			return;
			}
	
		setChanged();
		notifyObservers(stationCodes);
		}
	
	@Override
	public void setUrl(String url) 
		{
		// Empties the previous result before the URL changes; the null check covers stationCodes
		// having been set to null.
		if (stationCodes != null)
			stationCodes.clear();
		super.setUrl(url);
		}
	}
