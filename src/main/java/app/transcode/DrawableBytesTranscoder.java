/*
 * Routes a drawable to a byte encoder chosen by its runtime type: bitmap drawables go to the
 * bitmap transcoder, GIFs go to the GIF transcoder, and any other drawable yields null. The pool
 * is handed to the bitmap wrapper so the bitmap takes part in Glide's bitmap reuse.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    public final BitmapPool pool;
    public final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    public final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            BitmapPool pool,
            ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.pool = pool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        final Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // Wraps the drawable's bitmap in a new BitmapResource because the bitmap transcoder
            // expects a Resource<Bitmap>; the original drawable resource is not passed on.
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), pool), options);
        } else if (drawable instanceof GifDrawable) {
            // The cast goes through Resource<?> because generics forbid a direct cast from
            // Resource<Drawable>; it holds because the instanceof check has just proved that the
            // content is a GifDrawable.
            return gifTranscoder.transcode((Resource<GifDrawable>) (Resource<?>) toTranscode, options);
        } else {
            // We can only handle BitmapDrawables and gifs currently.
            return null;
        }
    }
}
