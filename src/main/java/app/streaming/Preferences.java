package app.streaming;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** Preferences wrapper class. Wrap SharedPreferences
 */
public class Preferences
{
	/**
	 * Both stay null until load is called; until then every getter returns its default and every
	 * setter does nothing.
	 */
	public SharedPreferences prefs = null;
	public SharedPreferences.Editor editor = null;

	/**
	 * Constructor for Preferences object
	 */
	public Preferences()
	{

	}

	/**
	 * Return true if the key preference exists
	 */
	public boolean contains(String key)
	{
		return prefs == null ? false : prefs.contains(key);
	}

	/**
	 * Delete value from settings
	 */
	public void delete(String key)
	{
		if (editor == null)
			return;
		editor.remove(key);
	}

	/**
	 * Delete all values from these settings
	 */
	public void deleteAll()
	{
		if (editor == null)
			return;
		editor.clear();
	}

	/**
	 * Get all settings into a keypair list
	 */
	public Map<String,?> getAll()
	{
		// Checks the editor rather than prefs; load sets both together.
		if (editor == null)
			return null;
		return prefs.getAll();
	}

	/**
	 * Get boolean setting with default value
	 */
	public boolean getBoolean(String key)
	{
		return prefs != null ? prefs.getBoolean(key, false) : false;
	}

	/**
	 * Get floating point setting with default value
	 */
	public float getFloat(String key)
	{
		return prefs != null ? prefs.getFloat(key, 0.0f) : 0.0f;
	}

	/**
	 * Get integer setting with default value
	 */
	public int getInt(String key)
	{
		// Returns -1 for a missing key, so a stored -1 cannot be told apart from an absent one.
		return prefs != null ? prefs.getInt(key, -1) : -1;
	}

	/**
	 * Get long setting with default value
	 */
	public long getLong(String key)
	{
		// Returns -1 for a missing key.
		return prefs != null ? prefs.getLong(key, -1) : -1;
	}

	/**
	 * Get string setting with default value
	 */
	public String getString(String key)
	{
		return prefs != null ? prefs.getString(key, null) : null;
	}

	/**
	 * Load preferences or create if needed
	 */
	public void load(Context context, String name)
	{
		// Writes go through one shared editor and persist only after save or saveAsync.
		prefs = context.getSharedPreferences(name, context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * Save any new preferences set with set()
	 */
	public void save()
	{
		if (editor == null)
			return;
		// commit writes synchronously and blocks the calling thread.
		editor.commit();
	}

	/**
	 * Save any new preferences set with set() - async method
	 */
	public void saveAsync()
	{
		if (editor == null)
			return;
		// apply writes in the background and reports no result.
		editor.apply();
	}

	/**
	 * Set setting using default method
	 */
	public void set(String key, String value)
	{
		if (editor == null)
			return;
		editor.putString(key, value);
	}

	/**
	 * Alternative method for setting integer value
	 */
	public void set(String key, int value)
	{
		if (editor == null)
			return;
		editor.putInt(key, value);
	}

	/**
	 * Alternative method for setting long value
	 */
	public void set(String key, long value)
	{
		if (editor == null)
			return;
		editor.putLong(key, value);
	}

	/**
	 * Alternative method for setting boolean value
	 */
	public void set(String key, boolean value)
	{
		if (editor == null)
			return;
		editor.putBoolean(key, value);
	}

	/**
	 * Alternative method for setting floating point value
	 */
	public void set(String key, float value)
	{
		if (editor == null)
			return;
		editor.putFloat(key, value);
	}

}
