/*
 * Shows a dialog with one text field and two buttons, and hands the entered text to a listener.
 * The listener passed to setListener goes through setTargetListener and is read back with
 * getTargetListener in onActivityCreated. onCreateDialog builds the dialog and keeps the EditText
 * in a field. onShow then raises the soft keyboard, and onClick lowers it again. onClick reports
 * the text only for the positive button and only when the text is non-empty.
 */
package com.welviro.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.dialog.DialogListenerFragment;

import com.welviro.sdk.util.StringUtils;

import res.Ids;
import res.Layouts;
import res.Strings;

public class TextInputDialog extends DialogListenerFragment implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    private EditText input;
    private TextInputListener listener;

    /**
     * The field is not set here; it is assigned only in onActivityCreated, from getTargetListener.
     */
    public void setListener(TextInputListener listener) {
        setTargetListener(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result may be null, which is why onClick checks the listener before calling it.
        listener = getTargetListener(TextInputListener.class);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        // The keyboard is hidden for both buttons, before the pressed button is looked at.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // Text stays null for the negative button, so the check below skips the callback; on OK an
        // empty field also gives no callback.
        String text = null;
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            text = input.getText().toString();
        }

        if(!StringUtils.isNullOrEmpty(text) && listener != null) {
            listener.onTextEntered(text);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Activity activity = getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        // The EditText is kept in a field because onClick and onShow both read it, so the dialog
        // must be built before either runs.
        View view = inflater.inflate(Layouts.text_input, null);
        input = (EditText) view.findViewById(Ids.input);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setTitle(Strings.text_input_title)
                .setPositiveButton(Strings.text_input_ok, this)
                .setNegativeButton(Strings.cancel, this)
                .create();
        // The keyboard is requested from onShow, once the dialog window is showing, rather than
        // while it is being built.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public interface TextInputListener {
        void onTextEntered(String text);
    }
}
