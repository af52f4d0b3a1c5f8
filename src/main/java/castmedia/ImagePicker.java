package castmedia;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.common.images.WebImage;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder interface for picking {@link WebImage} instances from a {@link MediaMetadata}
 * instance. {@link ImagePickerStub} implements the receiving side.
 */
public interface ImagePicker extends IInterface {

    /**
     * Picks an image from the media metadata for the given type. The result can be null.
     */
    WebImage pickImage(MediaMetadata mediaMetadata, int type) throws RemoteException;

    /**
     * Picks an image from the media metadata using the given image hints.
     */
     WebImage pickImageWithHints(MediaMetadata mediaMetadata, ImageHints imageHints) throws RemoteException;

    /**
     * Returns the image picker implementation as an IObjectWrapper.
     */
     IObjectWrapper getPickerBinder() throws RemoteException;
}
