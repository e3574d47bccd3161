/*
 * Base fragment owning a lazily created TaskManager keyed by a random tag, one tracked Toast, and
 * loading-dialog helpers. The tag is saved under "tm_tag" and restored in onCreate, so after
 * recreation getTaskManager passes the same tag to TaskManager.findOrCreate; tasks pause in
 * onPause and resume in onResume. The destroyed flag, set in onDestroy, stops progress-dialog
 * calls once the fragment is gone.
 */
package app.task;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import app.dialog.LoadingDialogFragment;
import com.welviro.sdk.tasks.TaskManager;

import java.util.UUID;

public class SupportFragmentBase extends Fragment implements TaskManager.TaskManagerTagSource {
    private Toast toast;
    private String taskManagerTag;
    private TaskManager taskManager;
    /**
     * False from onCreate until onDestroy; guards the loading-dialog calls.
     */
    private boolean destroyed;

    public SupportFragmentBase() {
    }

    protected void clearRetainedProgress() {
        if (!this.destroyed) {
            LoadingDialogFragment.dismissLoading(getFragmentManager());
        }
    }

    protected TaskManager getTaskManager() {
        if (this.taskManager == null) {
            // Passes this fragment and its tag; getTaskManagerTag creates the tag on first use if
            // none was restored.
            this.taskManager = TaskManager.findOrCreate(this.getTaskManagerTag(), this);
        }

        return this.taskManager;
    }

    protected void setRetainedProgress(int progress) {
        if (!this.destroyed) {
            LoadingDialogFragment.showMessage(getFragmentManager(), progress);
        }
    }

    protected void showToastResource(@StringRes int stringResId) {
        this.showToastResourceCached(stringResId, true);
    }

    /**
     * Any tracked toast is cancelled first. With cache false the new toast is not tracked, so
     * neither onPause nor the next call can cancel it.
     */
    protected void showToastResourceCached(@StringRes int stringResId, boolean cache) {
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }

        Toast toast = Toast.makeText(this.getActivity(), stringResId, Toast.LENGTH_SHORT);
        if (cache) {
            this.toast = toast;
        }
        toast.show();
    }

    protected void showToastText(String text) {
        this.showToastTextCached(text, true);
    }

    protected void showToastTextCached(String text, boolean cache) {
        // Same cancel-then-show rule as the resource variant, so at most one tracked toast exists
        // at a time.
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }

        Toast toast = Toast.makeText(this.getActivity(), text, Toast.LENGTH_SHORT);
        if (cache) {
            this.toast = toast;
        }
        toast.show();
    }

    @Override
    public String getTaskManagerTag() {
        if (this.taskManagerTag == null) {
            // Simple class name, then "-TaskManager:", then a random UUID, so two instances of one
            // class get distinct tags.
            this.taskManagerTag = String.format("%s-TaskManager:%s", this.getClass().getSimpleName(), UUID.randomUUID().toString());
        }

        return this.taskManagerTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the tag here, before getTaskManager runs, makes findOrCreate receive the
        // earlier tag; with no saved state the tag is generated lazily.
        if (savedInstanceState != null) {
            this.taskManagerTag = savedInstanceState.getString("tm_tag");
        }

        this.destroyed = false;
        // The pages' menu items (sort, share, send ...) reach their onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
        if (this.taskManager != null) {
            this.taskManager.clearManagerCallbacks();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.taskManager != null) {
            this.taskManager.pauseTasks();
        }

        // Only the tracked toast is cancelled; toasts shown with cache false keep showing.
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.taskManager != null) {
            this.taskManager.resumeTasks();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If no tag was created or restored, nothing is written.
        if (this.taskManagerTag != null) {
            outState.putString("tm_tag", this.taskManagerTag);
        }

    }
}
