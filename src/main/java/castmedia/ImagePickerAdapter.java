package castmedia;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.common.images.WebImage;

import wrapper.IObjectWrapper;
import wrapper.ObjectWrapper;

/**
 * Exposes a picker over binder by delegating to its {@code onPickImage} methods.
 */
public final class ImagePickerAdapter extends ImagePickerStub {
    /**
     * Every binder call is forwarded to this callback, and any null it returns passes through
     * unchanged.
     */
    public final ImagePickerCallback picker;

    public ImagePickerAdapter(ImagePickerCallback picker) {
        this.picker = picker;
    }

    @Override
    public final WebImage pickImage(MediaMetadata mediaMetadata, int i) {
        return picker.onPickImage(mediaMetadata, i);
    }

    @Override
    public final WebImage pickImageWithHints(MediaMetadata mediaMetadata, ImageHints imageHints) {
        return picker.onPickImage(mediaMetadata, imageHints);
    }

    @Override
    public final IObjectWrapper getPickerBinder() {
        // Returns the callback itself, wrapped, rather than this adapter.
        return ObjectWrapper.wrap(picker);
    }
}
