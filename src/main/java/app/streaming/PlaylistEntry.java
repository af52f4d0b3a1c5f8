package app.streaming;

/**
 * Playlist entry class
 */
public class PlaylistEntry
{
	public String file;
	public String title;
	/**
	 * Set to -1 by the parsers when no length is known.
	 */
	public int length;
}
