/*
 * Static dismissLoading and showMessage queue LoadingTask runnables on a lazily created
 * main-looper Handler. Each task flushes the FragmentManager's pending transactions and looks up
 * the fragment under TAG_LOADING_FRAGMENT. It then dismisses that fragment, updates its message,
 * or creates and shows one when none exists. Tasks run in posting order on one thread, so
 * showMessage followed by dismissLoading first shows and then removes the same dialog. The message
 * is kept as a resource id and saved in the instance state, so a recreated dialog shows the same
 * text.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Non-cancelable progress dialog that can be shown, updated and dismissed from any thread; all
 * work is posted to the main thread.
 */
public class LoadingDialogFragment extends DialogFragment {
    /**
     * One tag shared by every task, so each task acts on the single dialog found under it in the
     * given manager.
     */
    private static final String TAG_LOADING_FRAGMENT = "LoadingDialog_Fragment";
    private static final String ARG_MESSAGE = "message_id";
    private ProgressDialog progressDialog;
    private int messageId;

    private static void postTask(LoadingTask task) {
        // Created on first use; every task then runs on the main looper, whatever thread posted
        // it.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(task);
    }

    private static Handler handler;

    private abstract static class LoadingTask implements Runnable {
        protected FragmentManager manager;

        public LoadingTask(FragmentManager manager) {
            this.manager = manager;

        }

        @Override
        public void run() {
            // A null manager makes the task do nothing.
            if (manager == null) {
                return;
            }

            // Ensure there are no pending transactions
            try {
                // Flushing first lets findFragmentByTag see a dialog whose show() is still queued,
                // so a second showMessage updates that dialog instead of adding another.
                manager.executePendingTransactions();
            } catch (Exception ise) {
                // ignored
            }

            LoadingDialogFragment fragment = (LoadingDialogFragment)
                    this.manager.findFragmentByTag(TAG_LOADING_FRAGMENT);

            onDialogReady(fragment);
        }

        protected abstract void onDialogReady(LoadingDialogFragment fragment);
    }

    private static class DismissTask extends LoadingTask {

        public DismissTask(FragmentManager manager) {
            super(manager);
        }

        @Override
        protected void onDialogReady(LoadingDialogFragment fragment) {
            if (fragment != null) {
                // Allowing state loss lets the dismissal go through even after the host has saved
                // its state.
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    private static class MessageUpdateTask extends LoadingTask {

        private int messageId;

        public MessageUpdateTask(FragmentManager manager, int messageId) {
            super(manager);
            this.messageId = messageId;
        }

        @Override
        protected void onDialogReady(LoadingDialogFragment fragment) {
            if (fragment != null) {
                // messageId is resolved through the fragment's own resources, so it must be a text
                // resource id.
                CharSequence message = fragment.getResources().getText(messageId);
                fragment.progressDialog.setMessage(message);
            } else {
                fragment = new LoadingDialogFragment();
                // Set on the new instance before show(); onCreateDialog reads it to build the
                // message, and onSaveInstanceState keeps it from then on.
                fragment.messageId = this.messageId;
                fragment.show(manager, TAG_LOADING_FRAGMENT);
            }
        }
    }

    /**
     * Dismisses the loading dialog of the given manager, if one is shown.
     */
    public static void dismissLoading(FragmentManager manager) {
        postTask(new DismissTask(manager));
    }

    public static void showMessage(FragmentManager manager, int messageId) {
        postTask(new MessageUpdateTask(manager, messageId));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // After recreation the instance is new and the field would be 0, so the saved id is
        // restored first.
        if (savedInstanceState != null) {
            messageId = savedInstanceState.getInt(ARG_MESSAGE);
        }

        // Together with the false cancelable argument below, this keeps the user from closing the
        // dialog; it is closed through dismissLoading.
        setCancelable(false);
        Activity activity = getActivity();

        // The same ProgressDialog instance is returned to the DialogFragment and kept so that
        // MessageUpdateTask can change its text later.
        progressDialog = ProgressDialog.show(activity, null,
                activity.getResources().getString(messageId), true, false);

        return progressDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_MESSAGE, messageId);
    }
}
