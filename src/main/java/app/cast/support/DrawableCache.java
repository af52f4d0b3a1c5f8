package app.cast.support;

import android.graphics.drawable.Drawable;

import cache.SizedCache;

public final class DrawableCache extends SizedCache<Object, Drawable> {
	public DrawableCache() {
		// Passes 10 as the SizedCache size. Keys may be any Object.
		super(10);
	}
}
