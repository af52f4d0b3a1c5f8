/*
 * Reads a playlist from a URL into an ordered list of entries and hands them back by position.
 * parse() picks the reader from the URL's ending: PLS and M3U playlists are fetched over HTTP and
 * split into entries, while any other URL becomes a single entry itself. Entries accumulate across
 * parse calls because the list is never cleared. The connection and stream of the last fetch stay
 * in fields.
 */
package app.streaming;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.media.Logger;

/**
 * Playlist parser/reader class.
 */
public class PlaylistParser
{
	public HttpURLConnection connection = null;
	public InputStream stream = null;
	public ArrayList<PlaylistEntry> entries = null;
	/**
	 * Connect timeout in milliseconds; only parsePLS applies it.
	 */
	public int connectTimeout = 5000;

	public PlaylistParser()
	{
		entries = new ArrayList<PlaylistEntry>();
	}

	public PlaylistEntry getAdvert()
	{
		if (entries != null)
		{
			// An advert is reported only when there are at least two entries, and it is the first
			// of them.
			if (entries.size() > 1)
				return entries.get(0);
		}
		return null;
	}

	public PlaylistEntry getStream()
	{
		if (entries != null)
		{
			// With two or more entries the second is the stream; with one, the first; an empty
			// list makes get(0) throw IndexOutOfBoundsException.
			if (entries.size() > 1)
				return entries.get(1);
			else
				return entries.get(0);
		}
		return null;
	}

	public PlaylistEntry getStream(int index)
	{
		if (entries != null)
		{
			if (entries.size() > index)
				return entries.get(index);
		}
		return null;
	}

	public boolean parse(String url)
	{
		// The '.pls?' and '.m3u?' checks also match URLs carrying a query string, such as
		// 'list.pls?id=1'.
		if (url.endsWith(".pls") || url.contains(".pls?"))
			return parsePLS(url);
		else if (url.endsWith(".m3u") || url.contains(".m3u?"))
			return parseM3U(url);
		else
			return parseURL(url);
	}

	public boolean parseM3U(String url)
	{
		try
		{
			URL obj = new URL(url);
			connection = (HttpURLConnection) obj.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			stream = connection.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(stream),4096);

			String line;
			while ((line = reader.readLine()) != null)
			{
				// Blank lines and '#' lines, such as M3U directives, are skipped; every other line
				// becomes one entry with length -1.
				if (line.trim().length() > 0 && !line.startsWith("#"))
				{
					PlaylistEntry entry = new PlaylistEntry();
					entry.file = line;
					entry.length = -1;
					entries.add(entry);
				}
			}
			reader.close();
			return true;
		}
		catch (IOException e)
		{
			Logger.e("IOException: Failed to parse playlist [" + e.getMessage() + "]");
		}
		// Reports failure after an IOException, as parsePLS does.
		return false;
	}

	/** Parse PLS file. */
	public boolean parsePLS(String url)
	{
		try
		{

			URL obj = new URL(url);
			connection = (HttpURLConnection) obj.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(connectTimeout);
			connection.connect();
			stream = connection.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 2048);

			String line = null;
			PlaylistEntry currentEntry = null;
			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith("File"))
				{
					if (currentEntry != null)
						entries.add(currentEntry);
					currentEntry = new PlaylistEntry();
					currentEntry.file = line.substring(line.indexOf('=') + 1);
					currentEntry.length = -1;
				} else if (line.startsWith("Title"))
				{
					// Title lines are ignored
				} else if (line.startsWith("Length"))
				{
					// Length lines are ignored
				}
			}
			if (currentEntry != null)
			{
				entries.add(currentEntry);
			}
			reader.close();
			return true;
		} catch (IOException e)
		{
			Logger.e("IOException: Failed to parse playlist [" + e.getMessage() + "]");
			return false;
		}
	}

	public boolean parseURL(String url)
	{
		PlaylistEntry entry = new PlaylistEntry();
		entry.file = url;
		entry.length = -1;
		entries.add(entry);
		return true;
	}
}
