/*
 * Abstract contract for running work on a disk-IO path, posting work to the main thread, and
 * asking whether the caller is on it.
 */
package executor;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class TaskExecutorBase {
    public abstract void executeOnDiskIO(@NonNull Runnable r);

    public abstract boolean isMainThread();

    public abstract void postToMainThread(@NonNull Runnable r);
}
