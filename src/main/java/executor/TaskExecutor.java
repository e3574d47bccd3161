/*
 * A lazily created, process-wide singleton that forwards disk-IO scheduling, main-thread posting
 * and main-thread checks to a delegate TaskExecutorBase. The delegate starts as a
 * DefaultTaskExecutor, and each of the three overrides reads the delegate field on every call.
 * Callers reach the object only through getInstance.
 */
package executor;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.concurrent.Executor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TaskExecutor extends TaskExecutorBase {
    /**
     * Declared volatile so the double-checked locking in getInstance lets other threads see a
     * fully built object once the reference is non-null.
     */
    private static volatile TaskExecutor instance;
    @NonNull
    private TaskExecutorBase defaultTaskExecutor = new DefaultTaskExecutor();
    @NonNull
    private TaskExecutorBase taskExecutor = this.defaultTaskExecutor;

    // Executors that delegate to the shared instance
    static {
        new Executor() {
            @Override
            public void execute(Runnable runnable) {
                TaskExecutor.getInstance().postToMainThread(runnable);
            }
        };
        new Executor() {
            @Override
            public void execute(Runnable runnable) {
                TaskExecutor.getInstance().executeOnDiskIO(runnable);
            }
        };
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private TaskExecutor() {
    }

    @NonNull
    public static TaskExecutor getInstance() {
        // Fast path that takes no lock once the instance exists.
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor.class) {
            // Checked again under the lock, so two threads that both passed the first check still
            // create only one instance.
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        this.taskExecutor.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        this.taskExecutor.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return this.taskExecutor.isMainThread();
    }
}
