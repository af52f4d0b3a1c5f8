/*
 * Contract for converting a Glide resource of type Z into a resource of type R.
 */
package app.transcode;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;

public abstract interface ResourceTranscoder<Z, R> {
    public Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
