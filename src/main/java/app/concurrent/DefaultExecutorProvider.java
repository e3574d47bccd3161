/*
 * Supplies the default executors behind ExecutorProviderHolder, each wrapped so callers can submit
 * work but cannot reconfigure the pool.
 */
package app.concurrent;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorProvider implements ExecutorProvider
{
	@Override
	@NonNull
	public final ScheduledExecutorService newScheduledExecutor(int corePoolSize,
			ThreadFactory factory, int priority)
	{
		return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(corePoolSize,
				factory));
	}

	@Override
	@NonNull
	public final ExecutorService newExecutor(ThreadFactory factory, int priority)
	{
		// One core thread and one maximum thread over an unbounded queue, so tasks run one at a
		// time in submission order.
		ThreadPoolExecutor svc = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				factory);

		// Lets that single thread end after 60 idle seconds; the next task starts a fresh one.
		svc.allowCoreThreadTimeOut(true);
		return Executors.unconfigurableExecutorService(svc);
	}
}
