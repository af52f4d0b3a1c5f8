package app.transcode;

import java.nio.ByteBuffer;

import bytes.BytesResource;
import engine.Resource;
import gif.GifDrawable;
import load.Options;
import util.ByteBufferUtil;

/**
 * Output is the bytes taken from the drawable's buffer; nothing is re-encoded here.
 */
public class ByteBufferGifTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        GifDrawable source = toTranscode.get();
        ByteBuffer buffer = source.getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(buffer));
    }
}
