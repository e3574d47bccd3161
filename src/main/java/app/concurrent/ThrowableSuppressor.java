/*
 * Base for strategies that attach a suppressed throwable to another.
 */
package app.concurrent;

abstract class ThrowableSuppressor
{
	public abstract void suppress(Throwable t, Throwable s);
}
