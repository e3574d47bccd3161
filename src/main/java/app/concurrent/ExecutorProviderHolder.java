package app.concurrent;

public final class ExecutorProviderHolder
{
	/**
	 * Volatile, so every thread reads the latest provider; it starts as the default.
	 */
	private static volatile ExecutorProvider provider = new DefaultExecutorProvider();

	/**
	 * Get the current executor provider.
	 * 
	 * @return the executor provider (never {@code null})
	 */
	public static ExecutorProvider getProvider()
	{
		return provider;
	}
}
