/*
 * Records suppressed throwables in this instance's SuppressedExceptionCache instead of on the
 * throwable itself.
 */
package app.concurrent;

final class ReuseSuppressor extends ThrowableSuppressor
{
	private final SuppressedExceptionCache cache;
	
	public ReuseSuppressor()
	{
		this.cache = new SuppressedExceptionCache();
	}
	
	@Override
	public final void suppress(Throwable main, Throwable s)
	{
		// Rejects self and null suppression, as Throwable.addSuppressed does.
		if (s == main)
		{
			throw new IllegalArgumentException("Self suppression is not allowed.", s);
		}
		else if (s == null)
		{
			throw new NullPointerException("The suppressed exception cannot be null.");
		}

		cache.getSuppressedList(main, true).add(s);
	}
}
