package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base binder stub. User call codes are checked against the interface descriptor and then
 * passed to {@link #onTransactUnhandled}, as are system codes the base binder did not handle.
 */
public class RemoteStub extends Binder implements IInterface {

    /**
     * Registers this object under the descriptor, so a queryLocalInterface lookup in the same
     * process returns it directly.
     */
    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result = false;
        // Codes above LAST_CALL_TRANSACTION are system codes and go to the base binder first. User
        // codes must carry a matching interface token, or enforceInterface throws.
        if (code > LAST_CALL_TRANSACTION) {
            result = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return result || onTransactUnhandled(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    // Subclasses override this to handle their own call codes.
    protected boolean onTransactUnhandled(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        throw null;
    }
}
