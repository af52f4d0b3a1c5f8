/*
 * LRU cache of drawables keyed by any object, holding ten entries under default sizing.
 */
package app.cast.support;

import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

public final class DrawableCache extends LruCache<Object, Drawable> {
	public DrawableCache() {
		super(10);
	}
}
