package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Provides the executor services.
 * 
 * @see ExecutorProviderHolder
 */
public interface ExecutorProvider
{
	/**
	 * Create the new scheduled executor service.
	 * 
	 * @return the new scheduled executor service
	 */
	public ScheduledExecutorService newScheduledExecutor(int corePoolSize, ThreadFactory factory,
			int priority);

	/**
	 * Create the new executor service.
	 * 
	 * @return the new executor service
	 */
	public ExecutorService newExecutor(ThreadFactory factory, int priority);
}
