/*
 * Turns an animated GIF resource back into the encoded bytes it was decoded from, read from the
 * drawable's source buffer rather than by re-encoding its frames.
 */
package app.transcode;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.util.ByteBufferUtil;

public class ByteBufferGifTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        GifDrawable source = toTranscode.get();
        ByteBuffer buffer = source.getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(buffer));
    }
}
