/*
 * Map key matched by throwable identity and held weakly, so the key alone does not keep its
 * throwable reachable.
 */
package app.concurrent;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class WeakThrowableKey extends WeakReference<Throwable>
{
	private final int identityHash;
	
	public WeakThrowableKey(Throwable t, ReferenceQueue<Throwable> queue)
	{
		super(t, queue);
		
		if (t == null)
		{
			throw new NullPointerException("The referent cannot be null");
		}
			
		// The hash is taken once and stays the same after the referent is cleared, so the map can
		// still find and remove the entry.
		this.identityHash = System.identityHashCode(t);
	}

	@Override
	public final boolean equals(Object o)
	{
		if (o == null || o.getClass() != WeakThrowableKey.class)
		{
			return false;
		}
		if (this == o)
		{
			return true;
		}

		final WeakThrowableKey other = (WeakThrowableKey) o;

		return identityHash == other.identityHash && get() == other.get();
	}

	@Override
	public final int hashCode()
	{
		return identityHash;
	}
}
