/*
 * Declares a binder interface identified by a fixed descriptor string. Stub is the implementing
 * side, and its asInterface returns null for a null binder, the in-process object when the
 * binder's local interface already implements ObjectWrapper, or otherwise a Proxy around the
 * binder.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;

import remote.ipc.ServiceProxy;
import remote.ipc.ServiceStub;

public interface ObjectWrapper extends IInterface {
	class Stub extends ServiceStub implements ObjectWrapper {
		public Stub() {
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}

		public static ObjectWrapper asInterface(IBinder iBinder) {

			if (iBinder == null) {
				return null;
			}

			IInterface androidInterface = iBinder.queryLocalInterface(
					"com.google.android.gms.dynamic.IObjectWrapper");

			if (androidInterface instanceof ObjectWrapper) {
				return (ObjectWrapper) androidInterface;
			}

			return new Proxy(iBinder);
		}

		public static final class Proxy extends ServiceProxy implements ObjectWrapper {
			Proxy(IBinder iBinder) {
				super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
			}
		}
	}
}
