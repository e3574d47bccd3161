/*
 * Base class for client-side binder proxies: subclasses build a request with newRequestParcel,
 * which writes the interface descriptor first, then send it with transactForReply and read their
 * results from the returned reply.
 */
package remote.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface {
	
	private final IBinder binder;
	private final String descriptor;

	protected ServiceProxy(IBinder binder, String descriptor) {
		this.binder = binder;
		this.descriptor = descriptor;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}
	
	protected final Parcel newRequestParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(descriptor);
		return parcel;
	}

	/**
	 * Always recycles the request parcel. The reply is recycled only when a RuntimeException
	 * escapes, including one rethrown by readException from the remote side. A returned reply
	 * belongs to the caller, who must read and recycle it.
	 */
	protected final Parcel transactForReply(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(code, data, reply, 0);
			reply.readException();

		} catch (RuntimeException e) {
			reply.recycle();
			throw e;

		} finally {
			data.recycle();
		}

		return reply;
	}

}
