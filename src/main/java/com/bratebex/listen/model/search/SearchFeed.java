/*
 * Parses one JSON search response into a SearchResultsItem tree with Gson and reports the outcome
 * to the feed's observers. parseData replaces the held response and then notifies with either the
 * parsed item or the JsonSyntaxException, so an observer has to check the argument's type.
 * getResults reads the held response, giving an empty list before a successful parse or after
 * clear. The nested classes mirror the response: metadata with paging and a request id, plus a
 * list of results that each carry ids, station codes and an optional resource.
 */
package com.bratebex.listen.model.search;

import com.bratebex.listen.model.AudibleItem;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import advert.Feed;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class SearchFeed extends Feed {
	private static final String TAG = SearchFeed.class.getSimpleName();

	/**
	 * Most recent parsed response; null until parseData succeeds and again after clear, which
	 * getResults treats as having no results.
	 */
	private SearchResultsItem searchResultsItem = null;
	private Gson gson = new Gson();

	public void clear() {
		searchResultsItem = null;
	}

	/**
	 * Returns the parsed list itself rather than a copy, so a caller's changes show up in later
	 * calls; with nothing parsed, each call returns a fresh empty list.
	 */
	public List<SearchResult> getResults() {
		if (searchResultsItem != null) {
			return searchResultsItem.results;
		}
		else {
			return new ArrayList<SearchResult>();
		}
	}

	@Override
	public void parseData(InputStream inputStream) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			// If fromJson throws, this assignment never happens, so the previous response stays in
			// place while observers are told about the error.
			searchResultsItem = gson.fromJson(reader, SearchResultsItem.class);
		}
		catch (JsonSyntaxException e) {
			e.getMessage();
			// Observable only delivers notifyObservers after setChanged, so this call must come
			// first on both the error and success paths.
			setChanged();
			notifyObservers(e); // JSON ERROR
			return;
		}

		setChanged();
		notifyObservers(searchResultsItem);
	}

	public class SearchResultsItem {
		public SearchMetadata meta;
		public ArrayList<SearchResult> results;

		private SearchResultsItem() {}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("SearchResultsItem");
			sb.append("{meta=").append(meta);
			sb.append(", results=").append(results);
			sb.append('}');
			return sb.toString();
		}
	}

	public class SearchResult {
		/**
		 * SerializedName maps the snake_case JSON keys onto these camelCase fields.
		 */
		@SerializedName("entity_id")
		public String entityId = null;
		@SerializedName("entity_type")
		public String entityType = null;
		public String id = null;
		public String name = null;
		@SerializedName("station_codes")
		public ArrayList<String> stationCodes = new ArrayList<String>();
		public AudibleItem resource = null;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("SearchResult");
			sb.append("{entityId='").append(entityId).append('\'');
			sb.append(", entityType='").append(entityType).append('\'');
			sb.append(", id='").append(id).append('\'');
			sb.append(", name='").append(name).append('\'');
			sb.append(", resource=").append(resource);
			sb.append('}');
			return sb.toString();
		}
	}

	public class SearchMetadata {
		public SearchPagination page;
		@SerializedName("request_id")
		public String requestId = null;

		private SearchMetadata() {}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("SearchMetadata");
			sb.append("{page=").append(page);
			sb.append(", requestId='").append(requestId).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * All counts start at 0, so a response without paging data reads as an empty first page.
	 */
	public class SearchPagination {
		public int current = 0;
		@SerializedName("total_pages")
		public int totalPages = 0;
		@SerializedName("total_results")
		public int totalResults = 0;
		public int size = 0;

		private SearchPagination() {}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("SearchPagination");
			sb.append("{current=").append(current);
			sb.append(", totalPages=").append(totalPages);
			sb.append(", totalResults=").append(totalResults);
			sb.append(", size=").append(size);
			sb.append('}');
			return sb.toString();
		}
	}

}
