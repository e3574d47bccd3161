/*
 * Shows a dialog that runs a fingerprint check while it is visible and reports a successful match
 * to a Listener. Authentication starts in onStart and is cancelled in onStop or when either button
 * is pressed, through the handle FingerprintHelper.authenticate returns. Help, error and failure
 * callbacks write text into the message view, while success tells the listener and dismisses the
 * dialog. The listener is recorded by the parent class in show() and looked up again in
 * onActivityCreated, so it survives recreation.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.fingerprint.FingerprintHelper;
import res.Ids;
import res.Layouts;
import res.Strings;

public class FingerprintDialogFragment extends DialogListenerFragment implements
        DialogInterface.OnClickListener,
        FingerprintHelper.FingerprintCallback {

    private TextView messageView;
    private FingerprintHelper.AuthListener cancellation;
    private Listener listener;

    /**
     * The target must be the host Activity or a Fragment added with a tag, otherwise
     * setTargetListener throws before anything is shown; a null target leaves the dialog without a
     * listener.
     */
    public static void show(FragmentManager supportManager, Listener target) {
        FingerprintDialogFragment dialog = new FingerprintDialogFragment();
        dialog.setTargetListener(target);
        dialog.show(supportManager, "TAG_FINGERPRINT");
    }

    private void startFingerprint() {
        // Keeps the returned handle so that stopFingerprint can cancel this request.
        this.cancellation = FingerprintHelper.authenticate(getContext(), this);
    }

    private void stopFingerprint() {
        if (this.cancellation != null) {
            this.cancellation.cancel();
            // Cleared so that a second stop, such as a button click followed by onStop, does not
            // cancel again.
            this.cancellation = null;
        }
    }

    @Override
    public void onResult(boolean success, CharSequence error) {
        if (success) {
            // The request has already finished, so the handle is dropped to keep a later
            // stopFingerprint from cancelling it.
            this.cancellation = null;
            if (this.listener != null) {
                this.listener.onFingerprintDismissed();
            }
            dismiss();
        } else {
            // messageView is assigned in onCreateDialog, which runs before onStart begins
            // authentication.
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(error);
        }
    }

    @Override
    public void onFailed() {
        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(Strings.fingerprintFailed);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super has restored the saved listener tag, so the lookup also works after
        // recreation; the result is null if no listener of this type is found.
        this.listener = getTargetListener(Listener.class);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both buttons only cancel authentication, whatever which is; the AlertDialog closes the
        // dialog itself.
        stopFingerprint();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getContext()).inflate(Layouts.fingerprintDialog,
                null, false);
        messageView = (TextView) view.findViewById(Ids.fingerprintMessage);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(Strings.dialogPositive, this)
                .setNegativeButton(Strings.dialogNegative, this)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        startFingerprint();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopFingerprint();
    }

    @Override
    public void onHelp(CharSequence message) {
        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(message);
    }

    public interface Listener {

        void onFingerprintDismissed();
    }
}
