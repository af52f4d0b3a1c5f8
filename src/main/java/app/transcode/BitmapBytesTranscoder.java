/*
 * Encodes a Glide bitmap resource into compressed bytes in a chosen format and quality, with JPEG
 * at quality 100 as the default.
 */
package app.transcode;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

    public final Bitmap.CompressFormat format;
    public final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compression must finish before the recycle below, because recycling releases the bitmap
        // for reuse. Quality follows Bitmap.compress, 0 to 100, and lossless formats such as PNG
        // ignore it.
        toTranscode.get().compress(format, quality, stream);
        toTranscode.recycle();
        return new BytesResource(stream.toByteArray());
    }
}
