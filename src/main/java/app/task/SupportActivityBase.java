/*
 * Tells the application of each destroy, pause and resume, and passes those events to a
 * TaskManager that is created on first use. Progress dialog calls go through this class and are
 * ignored once the activity is destroyed.
 */
package app.task;

import android.os.Bundle;

import app.dialog.LoadingDialogFragment;
import com.welviro.sdk.NovoApplication;
import com.welviro.sdk.tasks.TaskManager;

/**
 * Base activity that reports its lifecycle to the app and passes pause and resume on to its
 * TaskManager.
 */
public abstract class SupportActivityBase extends android.support.v7.app.AppCompatActivity {
    /**
     * Null until getTaskManager first runs; the lifecycle methods check for null, so activities
     * that never use tasks create none.
     */
    private TaskManager taskManager;
    private boolean destroyed;

    /**
     * The tag depends only on the class name, so every instance of one subclass looks up the same
     * TaskManager.
     */
    private String getTaskManagerTag() {
        // For example, a subclass named MainActivity gets "MainActivity-TaskManager".
        return String.format("%s-TaskManager", getClass().getSimpleName());
    }

    /**
     * Dialog calls are skipped after onDestroy.
     */
    public void clearRetainedProgress() {
        if (!this.destroyed) {
            LoadingDialogFragment.dismissLoading(getSupportFragmentManager());
        }
    }

    protected TaskManager getTaskManager() {
        if (this.taskManager == null) {
            this.taskManager = TaskManager.findOrCreate(getTaskManagerTag(), this);
        }

        return this.taskManager;
    }

    public void setRetainedProgress(int messageId) {
        if (!this.destroyed) {
            LoadingDialogFragment.showMessage(getSupportFragmentManager(), messageId);
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Reset here so a fresh instance accepts progress calls.
        this.destroyed = false;
    }

    @Override
    protected void onDestroy() {
        // Set before callbacks are cleared, so progress calls arriving afterwards are ignored.
        this.destroyed = true;
        NovoApplication.getApp(this).onActivityDestroyed(this);
        if (this.taskManager != null) {
            this.taskManager.clearManagerCallbacks();
        }

        // super runs last, after the application is told and the callbacks are cleared.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NovoApplication.getApp(this).onActivityPaused(this);

        // Only reaches a TaskManager that getTaskManager has already created.
        if (this.taskManager != null) {
            this.taskManager.pauseTasks();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        NovoApplication.getApp(this).onActivityResumed(this);

        if (this.taskManager != null) {
            // Resumes only a TaskManager that already exists, as onPause does.
            this.taskManager.resumeTasks();
        }

    }
}
