/*
 * Asks the user to pick either the add-to button or the replace button, then reports that choice
 * and the stored address to an EmailChoiceListener. show puts the address and listener on a new
 * instance, and onActivityCreated fetches the listener through getTargetListener. Each button
 * calls notifyChoice. The address is kept in saved state under the same key that serves as the
 * fragment tag.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import app.dialog.DialogListenerFragment;

import com.inlinelectric.oetouch.R;

public class ExistingEmailDialog extends DialogListenerFragment {

    public interface EmailChoiceListener {
        void onEmailChoice(String addr, boolean replace);
    }

    private String email;
    private EmailChoiceListener listener;

    /**
     * When no listener was resolved, a tap is dropped without any report.
     */
    private void notifyChoice(boolean replace) {
        if (listener != null)
            listener.onEmailChoice(email, replace);
    }

    public static void show(FragmentManager sfm, String email, EmailChoiceListener listener) {
        ExistingEmailDialog eed = new ExistingEmailDialog();
        eed.email = email;
        eed.setTargetListener(listener);
        eed.show(sfm, "email_addr");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener = getTargetListener(EmailChoiceListener.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null)
            email = savedInstanceState.getString("email_addr");
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_existing_email)
                .setMessage(R.string.msg_existing_email)
                .setPositiveButton(R.string.choice_add_to, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button is the add-to choice, so replace is false; the
                        // negative button below passes true.
                        notifyChoice(false);
                    }
                })
                .setNegativeButton(R.string.choice_replace, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyChoice(true);
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null, in which case onCreateDialog reads null back.
        outState.putString("email_addr", email);
    }
}
