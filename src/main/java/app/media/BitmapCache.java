/*
 * Keeps one shared LRU cache of bitmaps keyed by string, built on the first getInstance call and
 * capped in bytes at a share of the VM's maximum heap.
 */
package app.media;

import android.graphics.Bitmap;

public class BitmapCache {

	public static BitmapCache instance; 
	public static int maxMemoryPercent = 10; //10% of total memory as default
	public androidx.collection.LruCache<String, Bitmap> memCache = null; 

	public synchronized static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
			long maxMemory = Runtime.getRuntime().maxMemory(); 
			// Division comes before multiplication, so a 268435456-byte heap gives 268435456 / 100
			// = 2684354, then times 10 = 26843540 bytes.
			final int cacheSize = (int) Math.min(Integer.MAX_VALUE, maxMemory / (100) * maxMemoryPercent);
			instance.memCache = new BitmapLruCache(instance, cacheSize); 
		}
		
		return instance;
	}

	/**
	 * Read only when the cache is first built, so later changes do not resize it.
	 */
	public synchronized static void setMaxMemoryPercentage(int percentage) {
		maxMemoryPercent = percentage;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if ((key != null) && (bitmap != null)) {
			synchronized (memCache) {
				// An existing entry for the key is kept, not replaced.
				if (getBitmapFromMemCache(key) == null) {
					memCache.put(key, bitmap);
				}
			}
		}
	}

	public synchronized Bitmap getBitmapFromMemCache(String key) {
		return (key != null ? memCache.get(key) : null); 
	}

}
