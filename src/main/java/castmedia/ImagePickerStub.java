/*
 * Decodes incoming binder transactions for the image picker interface and routes them to abstract
 * methods that a subclass such as ImagePickerAdapter fills in. Each handled branch reads its
 * arguments from the request parcel in a fixed order and calls the method. It then writes a
 * no-exception header, followed by the result.
 */
package castmedia;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.internal.cast.s_2;
import com.google.android.gms.internal.cast.x_2;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder stub that dispatches incoming image picker transactions to {@link ImagePicker}.
 */
public abstract class ImagePickerStub extends s_2 implements ImagePicker {

    public ImagePickerStub() {
        // The descriptor string identifies the interface this stub serves.
        super("com.google.android.gms.cast.framework.media.IImagePicker");
    }

    @Override
    public final boolean a(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Only codes 1 to 4 are handled; any other code returns false and writes nothing to reply.
        switch (code) {
            case 1:
                // Arguments are read in the order the caller wrote them: first the metadata
                // through MediaMetadata.CREATOR, then the int type. Swapping the two reads would
                // misread the parcel.
                WebImage image = pickImage(x_2.zza(data, MediaMetadata.CREATOR),
                        data.readInt());
                // writeNoException comes before the payload so that the reader sees the status
                // header before the image.
                reply.writeNoException();
                x_2.zzd(reply, image);
                return true;
            case 2:
                IObjectWrapper pickerProviderBinder = getPickerBinder();
                reply.writeNoException();
                x_2.zze(reply, pickerProviderBinder);
                return true;
            case 3:
                reply.writeNoException();
                // Code 3 reads nothing from data and answers with this fixed integer.
                reply.writeInt(12451000);
                return true;
            case 4:
                WebImage image2 = pickImageWithHints(x_2.zza(data, MediaMetadata.CREATOR),
                        x_2.zza(data, ImageHints.CREATOR));
                reply.writeNoException();
                x_2.zzd(reply, image2);
                return true;
        }

        return false;
    }

    @Override
    public abstract WebImage pickImage(MediaMetadata mediaMetadata, int type) throws RemoteException;

    @Override
    public abstract WebImage pickImageWithHints(MediaMetadata mediaMetadata, ImageHints imageHints) throws RemoteException;

    @Override
    public abstract IObjectWrapper getPickerBinder() throws RemoteException;
}
