package app.artwork;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * The transformation the adapters apply to show and audible artwork: Glide's centre crop, so the
 * image fills its square view.
 */
public class ArtworkTransform extends CenterCrop {
}
