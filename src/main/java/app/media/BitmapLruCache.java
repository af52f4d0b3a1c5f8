package app.media;

import android.graphics.Bitmap;

/**
 * An LRU cache whose size is measured by the bitmaps' byte counts rather than by the number of
 * entries.
 */
public class BitmapLruCache extends androidx.collection.LruCache<String, Bitmap> {

	@Override
	public int sizeOf(String key, Bitmap value) {
		// The cache size will be measured in bytes rather than number of items
		return value.getAllocationByteCount();
	}

	/**
	 * Nothing is done on eviction or replacement.
	 */
	@Override
	public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		// there is no need to implement this method for our purpose
	}

	public BitmapLruCache(BitmapCache bitmapCache, int maxMem) {
		super(maxMem);
	}

}
