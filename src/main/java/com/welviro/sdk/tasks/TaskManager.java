/*
 * Keeps NovoTask runs and their results alive across activity or fragment recreation by making
 * itself the target of a RetainerFragment found or created under a tag, and hands each result to
 * the current TaskManagerCallbacks by request id. Public calls post a Runnable to a main-looper
 * Handler, so their effects on the task list, callbacks and paused flag happen on the main thread
 * in call order. A started task is added to the list and executed with its TaskHolder as listener.
 * Completion posts a step that marks the holder finished, and finished results are delivered and
 * removed whenever callbacks are set and the manager is not paused.
 */
package com.welviro.sdk.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welviro.sdk.util.Completion;

import app.task.NoOpRetainerCallbacks;
import app.task.RetainerFragment;

import java.util.ArrayList;
import java.util.List;

public class TaskManager extends NoOpRetainerCallbacks {

    /**
     * Sends a result built by sendCallback straight to the callbacks, bypassing the task list and
     * the paused flag; if no callbacks are set when it runs, the result is dropped rather than
     * queued.
     */
    private class DeliverCallbackRunnable implements Runnable {

        private int requestId;
        private NovoTaskResult result;

        public DeliverCallbackRunnable(int requestId, NovoTaskResult result) {
            this.requestId = requestId;
            this.result = result;
        }

        @Override
        public void run() {
            if (callbacks != null) {
                callbacks.onTaskFinished(requestId, result);
            }
        }
    }

    /**
     * Looks up a held task by request id. The completion gets null when none is held, e.g. after
     * its result was delivered and removed, and its error argument is always null.
     */
    private class FindPendingTaskRunnable implements Runnable {

        private int taskId;
        private Completion<NovoTask, Throwable> completion;

        public FindPendingTaskRunnable(int taskId, Completion<NovoTask, Throwable> completion) {
            this.taskId = taskId;
            this.completion = completion;
        }

        @Override
        public void run() {
            NovoTask task = null;
            for (TaskHolder holder : tasks) {
                if (holder.requestId == taskId) {
                    task = holder.task;
                    break;
                }
            }
            completion.onComplete(task, null);
        }
    }

    /**
     * Sets the finished flag on the main thread, so delivery can happen at once if callbacks are
     * present and the manager is not paused.
     */
    private class FinishTaskRunnable implements Runnable {

        private final TaskHolder holder;

        public FinishTaskRunnable(TaskHolder task) {
            this.holder = task;
        }

        @Override
        public void run() {
            holder.finished = true;
            notifyFinishedTasks();
        }
    }

    /**
     * Pausing only stops notifyFinishedTasks: tasks keep running, and their finished holders stay
     * in the list until a resume triggers a delivery pass.
     */
    private class PauseResumeRunnable implements Runnable {

        private boolean resume;

        public PauseResumeRunnable(boolean resume) {
            this.resume = resume;
        }

        @Override
        public void run() {
            paused = !resume;
            if (resume) {
                notifyFinishedTasks();
            }
        }
    }

    /**
     * Setting non-null callbacks flushes results that finished while none were attached, e.g.
     * during a configuration change; clearing them leaves finished holders queued.
     */
    private class SetCallbacksRunnable implements Runnable {

        private TaskManagerCallbacks callbacks;

        public SetCallbacksRunnable(TaskManagerCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void run() {
            TaskManager.this.callbacks = callbacks;
            if (TaskManager.this.callbacks != null) {
                notifyFinishedTasks();
            }
        }
    }

    private class StartTaskRunnable implements Runnable {

        private TaskHolder holder;

        public StartTaskRunnable(TaskHolder taskHolder) {
            this.holder = taskHolder;
        }

        @Override
        public void run() {
            // The holder enters the list before execute so findPendingTask can see the task while
            // it runs; the holder is also the listener, so completion comes back through the
            // Handler.
            tasks.add(holder);
            holder.task.execute(context, holder);
        }
    }

    /**
     * Pairs a task with its request id and buffers its result until delivery; whichever thread
     * calls onTaskComplete, the finished flag is set only by the posted FinishTaskRunnable.
     */
    private class TaskHolder implements NovoTask.OnTaskCompleteListener {
        public NovoTask task;
        public int requestId;
        public boolean finished;
        NovoTaskResult result;

        public TaskHolder(NovoTask task, int requestId) {
            this.task = task;
            this.requestId = requestId;
        }

        @Override
        public void onTaskComplete(NovoTask task, NovoTaskResult result) {
            this.result = result;
            post(new FinishTaskRunnable(this));
        }
    }

    public interface TaskManagerCallbacks {
        void onTaskFinished(int requestId, NovoTaskResult result);
    }

    /**
     * Implemented by fragments that use a TaskManager; ManagerFragmentWatcher compares these tags
     * to decide whether the retainer is still needed.
     */
    public interface TaskManagerTagSource {
        String getTaskManagerTag();
    }

    /**
     * Activity-scoped manager: the retainer lives in the activity's support FragmentManager and no
     * back-stack watcher is installed. Only the application context is kept, so no activity
     * instance is referenced.
     */
    public static TaskManager findOrCreate(String mgrTag, FragmentActivity activity) {
        Context context = activity.getApplicationContext();
        return create(mgrTag, context, activity.getSupportFragmentManager(), false);
    }

    /**
     * Reuses the manager already set as the retainer's target, so repeated calls with the same tag
     * and FragmentManager return one instance; a target of another type under that tag makes the
     * cast throw.
     */
    private static TaskManager create(String tag, Context context, FragmentManager fm, boolean detach) {
        final RetainerFragment ret = RetainerFragment.findOrCreate(tag, fm);
        TaskManager inst = (TaskManager) ret.getTarget();
        if (inst == null) {
            inst = new TaskManager(ret, tag, context, detach);
            ret.setTarget(inst);
        }
        return inst;
    }

    /**
     * Fragment-scoped manager: the retainer goes into the fragment's FragmentManager, and a
     * back-stack watcher removes it once no fragment reports this tag. getActivity must be
     * non-null, so the fragment has to be attached.
     */
    public static TaskManager findOrCreate(String mgrTag, Fragment fragment) {
        Context context = fragment.getActivity().getApplicationContext();
        return create(mgrTag, context, fragment.getFragmentManager(), true);
    }

    private Context context;
    private TaskManagerCallbacks callbacks;
    private ManagerFragmentWatcher detachWatcher;

    private RetainerFragment retainer;

    private Handler handler;
    private final List<TaskHolder> tasks;

    private final String tag;

    private boolean paused;

    private TaskManager(RetainerFragment ret, String tag, Context context, boolean useDetachWatcher) {
        this.retainer = ret;
        this.tag = tag;
        this.context = context;
        this.tasks = new ArrayList<TaskHolder>();

        handler = new Handler(Looper.getMainLooper());
        paused = false;
        if (useDetachWatcher) {
            detachWatcher = new ManagerFragmentWatcher();
        }
    }

    /**
     * Delivers in start order: with holders for ids 1 (finished), 3 (running) and 2 (finished),
     * callbacks get 1 then 2, and only 3 remains.
     */
    private void notifyFinishedTasks() {
        if (callbacks != null && !paused) {
            // Iterating a copy keeps the loop valid if a callback changes the task list during
            // delivery.
            List<TaskHolder> safe = new ArrayList<TaskHolder>(tasks);
            List<TaskHolder> completed = new ArrayList<TaskHolder>();
            for (TaskHolder holder : safe) {
                if (holder.finished) {
                    callbacks.onTaskFinished(holder.requestId, holder.result);
                    completed.add(holder);
                }
            }
            if (completed.size() > 0) {
                // TaskHolder does not override equals, so holders are matched by identity and only
                // the delivered ones are removed.
                tasks.removeAll(completed);
            }
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    public void clearManagerCallbacks() {
        post(new SetCallbacksRunnable(null));
    }

    /**
     * The answer arrives later on the main thread, after earlier posted calls have run, so a task
     * started just before this call is found.
     */
    public void findPendingTask(int requestId, Completion<NovoTask, Throwable> completion) {
        post(new FindPendingTaskRunnable(requestId, completion));
    }

    public void initManagerCallbacks(TaskManagerCallbacks value) {
        post(new SetCallbacksRunnable(value));
    }

    @Override
    public void onRetainerAttached(RetainerFragment ret, Context context) {
        super.onRetainerAttached(ret, context);
        this.retainer = ret;
        if (detachWatcher != null) {
            ret.getFragmentManager().addOnBackStackChangedListener(detachWatcher);
        }
    }

    @Override
    public void onRetainerDestroyed(RetainerFragment ret) {
        // Drops callbacks and every held task; tasks still running can complete, but their finish
        // steps find no callbacks to deliver to.
        super.onRetainerDestroyed(ret);
        this.callbacks = null;
        this.tasks.clear();
    }

    @Override
    public void onRetainerDetached(RetainerFragment ret) {
        // Removes the watcher added in onRetainerAttached, so the old FragmentManager no longer
        // calls it.
        super.onRetainerDetached(ret);
        if (detachWatcher != null) {
            ret.getFragmentManager().removeOnBackStackChangedListener(detachWatcher);
        }
    }

    public void pauseTasks() {
        post(new PauseResumeRunnable(false));
    }

    public void resumeTasks() {
        post(new PauseResumeRunnable(true));
    }

    public void sendCallback(int requestId, Object results, Exception error) {
        sendCallback(requestId, results, error, null);
    }

    public void sendCallback(int requestId, Object results, Exception error, Object extra) {
        post(new DeliverCallbackRunnable(requestId, new NovoTaskResult(results, error, extra)));
    }

    /**
     * Null tasks are ignored silently. Request ids need not be unique; findPendingTask returns the
     * first match in start order.
     */
    public void startTask(NovoTask task, int requestId) {
        if (task == null) {
            return;
        }
        post(new StartTaskRunnable(new TaskHolder(task, requestId)));
    }

    /**
     * On each back-stack change, removes the retainer, and with it this manager, when no fragment
     * in the FragmentManager reports a TaskManagerTagSource tag equal to this manager's tag.
     */
    private class ManagerFragmentWatcher implements FragmentManager.OnBackStackChangedListener {

        @Override
        public void onBackStackChanged() {
            if (retainer == null) {
                // No associated Retainer Fragment.
                return;
            }
            // Need to determine whether this TaskManager is still being used by any of the managing
            // component's Fragments.
            List<Fragment> frags = retainer.getFragmentManager().getFragments();
            boolean found = false;
            for (Fragment frag : frags) {
                if (!(frag instanceof TaskManagerTagSource)) {
                    continue;
                }
                String fragTag = ((TaskManagerTagSource) frag).getTaskManagerTag();
                if (tag.equals(fragTag)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // If we get to this point, there are no managing components' Fragments making use of this TaskManager.
                // We can remove ourselves.
                FragmentManager fm = retainer.getFragmentManager();
                if (detachWatcher != null) {
                    // The watcher unregisters first, so later back-stack changes do not repeat
                    // this check.
                    fm.removeOnBackStackChangedListener(detachWatcher);
                }
                Fragment ours = fm.findFragmentByTag(tag);
                if (ours != null) {
                    // commitAllowingStateLoss lets the removal go through even after the host
                    // state has been saved, where a plain commit would throw.
                    fm.beginTransaction().remove(ours).commitAllowingStateLoss();
                }
            }
        }
    }

}
