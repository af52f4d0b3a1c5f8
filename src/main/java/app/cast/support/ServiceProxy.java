package app.cast.support;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder proxy. Every request it builds is stamped with this descriptor, and the
 * remote stub checks that token.
 */
public class ServiceProxy implements IInterface
{
    public final IBinder remote;

    public final String descriptor;

    /**
     * The caller owns the returned parcel until it is passed to transactChecked, which recycles
     * it.
     */
    public final Parcel newRequestParcel()
    {

        // Obtain the request parcel.
        Parcel data = Parcel.obtain();

        // Write the interface descriptor as the IPC header token.
        data.writeInterfaceToken(descriptor);

        // Return the prepared request parcel.
        return data;
    }

    /**
     * Flag 0 makes the call synchronous. Both parcels are recycled even when transact or
     * readException throws, so the caller must not touch data afterwards.
     */
    public final void transactChecked(int code, Parcel data) throws RemoteException
    {

        // Obtain the reply parcel.
        Parcel reply = Parcel.obtain();

        try
        {

            // Execute transaction.
            remote.transact(code, data, reply, 0);

            // Throw marshaled exception if thrown.
            reply.readException();

        }
        finally
        {

            // Release the request parcel.
            data.recycle();

            // Release the reply parcel.
            reply.recycle();
        }
    }

    public ServiceProxy(IBinder remote, String descriptor)
    {

        // Set reference to remote service.
        this.remote = remote;

        // Set interface descriptor.
        this.descriptor = descriptor;
    }

    public final IBinder asBinder()
    {

        // Return reference to remote service.
        return remote;
    }
}
