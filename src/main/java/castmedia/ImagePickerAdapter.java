/*
 * Adapts a framework ImagePicker to the binder-side ImagePickerStub, so that incoming transactions
 * reach the wrapped picker's onPickImage overloads.
 */
package castmedia;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.common.images.WebImage;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Exposes a picker over binder by delegating to its {@code onPickImage} methods.
 */
public final class ImagePickerAdapter extends ImagePickerStub {
    /**
     * The wrapped picker. Every call on this adapter goes straight to it, and the adapter adds no
     * caching or checks of its own.
     */
    public final com.google.android.gms.cast.framework.media.ImagePicker picker;

    public ImagePickerAdapter(com.google.android.gms.cast.framework.media.ImagePicker picker) {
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
        // Wrapping the picker in ObjectWrapper lets the picker object itself be written into a
        // binder reply by the stub's code 2 branch.
        return ObjectWrapper.wrap(picker);
    }
}
