/*
 * Base class for service-side binder stubs: the constructor registers the instance under its
 * descriptor, and onTransact checks the caller's interface token for app transaction codes before
 * handing them to onExtraTransact for subclasses to override.
 */
package remote.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface {
	
	protected ServiceStub(String descriptor) {
		attachInterface(this, descriptor);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean consumed;
		// Codes above LAST_CALL_TRANSACTION are system codes handled by Binder; any that Binder
		// does not consume still reach onExtraTransact.
		if (code > IBinder.LAST_CALL_TRANSACTION) {
			consumed = super.onTransact(code, data, reply, flags);
			
		} else {
			// Throws SecurityException when the parcel's token does not match this stub's
			// descriptor.
			data.enforceInterface(getInterfaceDescriptor());
			consumed = false;
		}
		
		return consumed
				? true
				: onExtraTransact(code, data, reply, flags);
	}

	protected boolean onExtraTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		return false;
	}

}
