package app.streaming;

import java.util.Hashtable;

/**
 * ItemAttributes contain item descriptions as string attributes
 */
public class ItemAttributes
{
	public Hashtable<String, String> attributes = null;

	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String HQ_STREAM_URL = "highQualityStreamUrl";
	public static final String LQ_STREAM_URL = "lowQualityStreamUrl";
	public static final String STREAM_URL = "streamUrl";
	public static final String IMAGE_URL = "imageUrl";
	public static final String MIME_TYPE_HQ = "mimeType";
	public static final String MIME_TYPE_LQ = "mimeTypeLow";
	public static final String ID = "id";

	/**
	 * Create ItemAttributes from a hashtable
	 */
	public ItemAttributes(Hashtable<String, String> attrs)
	{
		// Keeps the given table itself; null makes every accessor throw.
		attributes = attrs;
	}

	/**
	 * Create Item attributes from Strings: a station's id, name, description, image, stream url
	 * and mime types, in the order the app's initStream passes them.
	 */
	public ItemAttributes(String id, String name, String description, String imageUrl, String streamUrl, String mimeTypeHigh, String mimeTypeLow)
	{
		// Store attributes
		attributes = new Hashtable<String, String>();
		// Null arguments are stored as empty strings, so a Hashtable, which rejects null values,
		// accepts them.
		attributes.put(ID, (id != null ? id : ""));
		attributes.put(NAME, (name != null ? name : ""));
		attributes.put(DESCRIPTION, (description != null ? description : ""));
		attributes.put(IMAGE_URL, (imageUrl != null ? imageUrl : ""));
		attributes.put(STREAM_URL, (streamUrl != null ? streamUrl : ""));
		attributes.put(MIME_TYPE_HQ, (mimeTypeHigh != null ? mimeTypeHigh : ""));
		attributes.put(MIME_TYPE_LQ, (mimeTypeLow != null ? mimeTypeLow : ""));
	}

	public String getValue(String key)
	{
		return attributes.get(key);
	}

	public boolean hasValue(String key)
	{
		return attributes.containsKey(key);
	}

	public void setValue(String key, String value)
	{
		// A null key or value throws NullPointerException from the Hashtable.
		attributes.put(key, value);
	}
}
