/*
 * Suppresses through the platform's own Throwable.addSuppressed.
 */
package app.concurrent;

final class KitKatSuppressor extends ThrowableSuppressor
{
	@Override
	public final void suppress(Throwable main, Throwable suppressed)
	{
		main.addSuppressed(suppressed);
	}
}
