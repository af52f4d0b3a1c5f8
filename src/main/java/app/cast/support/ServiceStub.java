package app.cast.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side base. Subclasses handle incoming calls in dispatchTransaction.
 */
public class ServiceStub extends Binder implements IInterface
{
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        throw null;
    }

    /**
     * Ordinary codes must carry this object's descriptor token. enforceInterface throws before
     * dispatch if they don't. System codes skip the check, and they reach dispatch only if Binder
     * declines them.
     */
    @Override 
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        // Codes above LAST_CALL_TRANSACTION are system transactions; let Binder try them first
        if (code > 0x00FFFFFF)
        {
            // Check if transaction is handled by upper class.
            if (super.onTransact(code, data, reply, flags))
            {
                return true;
            }
        }
        else
        {
            // Enforce interface descriptor in the request parcel.
            data.enforceInterface(getInterfaceDescriptor());
        }
        
        // Dispatch transaction.
        if (dispatchTransaction(code, data, reply, flags))
        {
            // Succeeded, return true
            return true;
        }
        
        // Return false
        return false;
    }
    public final IBinder asBinder()
    {

        // Return reference to owner.
        return this;
    }
    /**
     * attachInterface makes queryLocalInterface return this object to in-process callers that ask
     * with the same descriptor.
     */
    public ServiceStub(String descriptor)
    {
        super();

        // Attach self to specified descriptor.
        attachInterface(this, descriptor);
    }
}
