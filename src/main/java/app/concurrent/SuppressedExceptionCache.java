package app.concurrent;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds suppressed throwables per main throwable, matched by identity. Weak keys let an entry go
 * once its main throwable is collected.
 */
final class SuppressedExceptionCache
{
	private final ConcurrentHashMap<WeakThrowableKey, List<Throwable>> suppressedByThrowable;
	private final ReferenceQueue<Throwable> referenceQueue;
	
	public SuppressedExceptionCache()
	{
		this.suppressedByThrowable =
				new ConcurrentHashMap<WeakThrowableKey, List<Throwable>>(16, 0.75f, 10);
		this.referenceQueue = new ReferenceQueue<Throwable>();
	}

	/**
	 * Get a reference to the list of suppressed exceptions for throwable {@code t}. If a list does
	 * not exist, a new list is created and atomically added to the cache.
	 * 
	 * @param t
	 *            the throwable (never {@code null})
	 * @return the suppressed list for throwable {@code t}
	 */
	public final List<Throwable> getSuppressedList(Throwable t, boolean createWhenNoEntry)
	{
		// Release pending references
		for (Reference<? extends Throwable> ref = referenceQueue.poll(); ref != null; ref =
				referenceQueue.poll())
		{
			// A cleared key equals only itself, so it is removed through the queued reference
			// object.
			suppressedByThrowable.remove(ref);
		}
		
		// Lookup-only key without a queue; it is never stored, so it needs no cleanup.
		final WeakThrowableKey key = new WeakThrowableKey(t, null);
		final List<Throwable> existing = suppressedByThrowable.get(key);
		
		if (existing != null)
		{
			return existing;
		}

		// Vector synchronizes concurrent adds to the same list.
		final List<Throwable> suppressed = new Vector<Throwable>(2);
		List<Throwable> putResult;

		putResult = suppressedByThrowable.putIfAbsent(new WeakThrowableKey(t, referenceQueue),
				suppressed);

		// If another thread stored a list first, its list is returned and this one is dropped.
		return putResult == null ? suppressed : putResult;
	}
}
