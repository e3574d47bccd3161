/*
 * Shows a two-button AlertDialog where each button stands for an OptionKind, and reports the
 * chosen kind together with the dialog's tag to a listener. Every static show method funnels into
 * createAndShow, which sets the fields directly and shows the fragment under the tag. When the
 * fragment is recreated, onSaveInstanceState has written those fields to a Bundle, and
 * onCreateDialog restores them before it builds anything. A button with no explicit text id takes
 * its label from its OptionKind through buttonTextFor. A kind with no label, such as NO_OPTION,
 * leaves that button out, which gives the single-button error dialogs.
 */
package com.welviro.sdk.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import app.dialog.DialogListenerFragment;

import com.welviro.sdk.rest.ResourceError;

import res.Strings;

public class OptionDialog extends DialogListenerFragment {

    /**
     * Sentinel for title, message and button text ids meaning "not given"; both the builder checks
     * and buttonTextFor compare against it.
     */
    public static final int NO_TEXT = -1;
    /**
     * Created lazily by getExtraData and carried through saveState/restoreState under its own key.
     */
    private Bundle extra;

    /**
     * NO_OPTION has no case in buttonTextFor, so a button of this kind with no explicit text id is
     * never added.
     */
    public enum OptionKind {
        OK,
        CONTINUE,
        CANCEL,
        DISCARD_CHANGES,
        KEEP_EDITING,
        YES,
        NO,
        NO_OPTION
    }

    public interface OptionSelectedListener {
        void onOptionSelected(OptionDialog dialog, String tag, OptionKind selectedOption);
    }

    /**
     * A single instance serves both buttons: BUTTON_POSITIVE maps to positiveOption, and any other
     * which value maps to negativeOption. If no listener was resolved, clicks only dismiss the
     * dialog.
     */
    private class ButtonClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (optionListener != null) {
                OptionKind option = which == Dialog.BUTTON_POSITIVE ?
                        positiveOption : negativeOption;
                optionListener.onOptionSelected(OptionDialog.this, tag, option);
            }
        }
    }

    private OptionSelectedListener optionListener;
    private int titleId;
    private int messageId;
    private CharSequence message;
    private int positiveButtonTextId;
    private int negativeButtonTextId;
    private OptionKind positiveOption;
    private OptionKind negativeOption;
    /**
     * Used both as the FragmentManager tag in createAndShow and as the value passed back in
     * onOptionSelected.
     */
    private String tag;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    public void setOnOptionSelectedListener(OptionSelectedListener listener) {
        setTargetListener(listener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation savedInstanceState is null and restoreState returns at once, so the
        // fields set by createAndShow stay in place.
        restoreState(savedInstanceState);

        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleId != NO_TEXT) {
            builder.setTitle(titleId);
        }
        // A message resource id takes precedence over a CharSequence message when both are set.
        if (messageId != NO_TEXT) {
            builder.setMessage(messageId);
        } else if (message != null) {
            builder.setMessage(message);
        }

        ButtonClickListener listener = new ButtonClickListener();
        // The resolved id is written back to the field, so a later saveState stores the actual
        // label, not NO_TEXT.
        if (positiveButtonTextId == NO_TEXT) {
            positiveButtonTextId = buttonTextFor(positiveOption);
        }
        if (positiveButtonTextId != NO_TEXT) {
            builder.setPositiveButton(positiveButtonTextId, listener);
        }
        if (negativeButtonTextId == NO_TEXT) {
            negativeButtonTextId = buttonTextFor(negativeOption);
        }
        if (negativeButtonTextId != NO_TEXT) {
            builder.setNegativeButton(negativeButtonTextId, listener);
        }

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up after the dialog may already exist; ButtonClickListener reads this field only
        // at click time.
        optionListener = getTargetListener(OptionSelectedListener.class);
    }

    /**
     * For example, CANCEL gives Strings.cancel and OK reuses Strings.text_input_ok; NO_OPTION
     * falls out of the switch to NO_TEXT.
     */
    private int buttonTextFor(OptionKind optionKind) {
        switch (optionKind) {
            case CANCEL:
                return Strings.cancel;
            case CONTINUE:
                return Strings.continue_label;
            case DISCARD_CHANGES:
                return Strings.discard_changes;
            case KEEP_EDITING:
                return Strings.keep_editing;
            case OK:
                return Strings.text_input_ok;
            case YES:
                return Strings.yes;
            case NO:
                return Strings.no;
        }
        return NO_TEXT;
    }

    private void saveState(Bundle outState) {
        // The tag and message are written only when non-null; the option kinds are stored by enum
        // name.
        if (outState == null) {
            return;
        } else if (tag != null) {
            outState.putString("OptionDialog_tag", tag);
        }
        outState.putInt("OptionDialog_tid", titleId);
        outState.putInt("OptionDialog_mid", messageId);
        if (message != null) {
            outState.putCharSequence("OptionDialog_mtxt", message);
        }
        outState.putString("OptionDialog_popt", positiveOption.toString());
        outState.putInt("OptionDialog_ptxt", positiveButtonTextId);
        outState.putString("OptionDialog_nopt", negativeOption.toString());
        outState.putInt("OptionDialog_ntxt", negativeButtonTextId);
        if(extra != null) {
            outState.putBundle("OptionDialog_extra", extra);
        }
    }

    private void restoreState(Bundle inState) {
        if (inState == null) {
            return;
        }

        // Title and message ids default to 0 when the key is missing, while button text ids fall
        // back to NO_TEXT. The option kinds are rebuilt with valueOf from the stored names.
        tag = inState.getString("OptionDialog_tag");
        titleId = inState.getInt("OptionDialog_tid");
        messageId = inState.getInt("OptionDialog_mid");
        message = inState.getCharSequence("OptionDialog_mtxt");
        positiveOption = OptionKind.valueOf(inState.getString("OptionDialog_popt"));
        positiveButtonTextId = inState.getInt("OptionDialog_ptxt", NO_TEXT);
        negativeOption = OptionKind.valueOf(inState.getString("OptionDialog_nopt"));
        negativeButtonTextId = inState.getInt("OptionDialog_ntxt", NO_TEXT);
        extra = inState.getBundle("OptionDialog_extra");
    }

    private static OptionDialog createAndShow(FragmentManager fgrmgr,
                                              int titleId, int messageId, CharSequence message,
                                              OptionKind positiveOption, int positiveButtonTextId,
                                              OptionKind negativeOption, int negativeButtonTextId,
                                              String tag) {
        // Fields are assigned directly rather than through fragment arguments, so after recreation
        // they come back only through the saved Bundle.
        OptionDialog dlg = new OptionDialog();
        dlg.titleId = titleId;
        dlg.messageId = messageId;
        dlg.message = message;
        dlg.positiveOption = positiveOption;
        dlg.positiveButtonTextId = positiveButtonTextId;
        dlg.negativeOption = negativeOption;
        dlg.negativeButtonTextId = negativeButtonTextId;
        dlg.tag = tag;

        // The same tag later comes back to the listener, so callers can tell dialogs apart in
        // onOptionSelected.
        dlg.show(fgrmgr, tag);
        return dlg;
    }

    public static OptionDialog showConfirmDialog(FragmentManager fgrmgr, int titleId, int messageId, String tag) {
        return createAndShow(fgrmgr, titleId, messageId, null,
                OptionKind.YES, NO_TEXT, OptionKind.NO, NO_TEXT, tag);
    }

    public static OptionDialog showConfirmDialog(FragmentManager fgrmgr, int titleId, CharSequence message, String tag) {
        return createAndShow(fgrmgr, titleId, NO_TEXT, message,
                OptionKind.YES, NO_TEXT, OptionKind.NO, NO_TEXT, tag);
    }

    public static OptionDialog showConfirmDiscardChangesDialog(FragmentManager fgrmgr, String tag) {
        // No title; the positive button is KEEP_EDITING and the negative is DISCARD_CHANGES, each
        // with its default label.
        return showOptionDialog(fgrmgr, NO_TEXT, Strings.confirm_discard_changes,
                OptionKind.KEEP_EDITING, OptionKind.DISCARD_CHANGES, tag);
    }

    public static OptionDialog showContinueDialog(FragmentManager fgrmgr, int titleId, int messageId, String tag) {
        return createAndShow(fgrmgr, titleId, messageId, null,
                OptionKind.CONTINUE, NO_TEXT, OptionKind.CANCEL, NO_TEXT, tag);
    }

    public static OptionDialog showContinueDialog(FragmentManager fgrmgr, int titleId, CharSequence message, String tag) {
        return createAndShow(fgrmgr, titleId, NO_TEXT, message,
                OptionKind.CONTINUE, NO_TEXT, OptionKind.CANCEL, NO_TEXT, tag);
    }

    public static OptionDialog showErrorMessage(FragmentManager fgrmgr, int titleId, Throwable throwable) {
        // A null throwable, or one with a null message, selects the generic_error string id.
        // Otherwise messageId is NO_TEXT and the exception text is shown. NO_OPTION as negative
        // leaves only the OK button, and every error variant uses the fixed tag
        // "OptionDialog_err_msg".
        String message = throwable != null ? throwable.getMessage() : null;
        return createAndShow(fgrmgr, titleId, (message == null) ? Strings.generic_error : NO_TEXT,
                message, OptionKind.OK, NO_TEXT, OptionKind.NO_OPTION, NO_TEXT, "OptionDialog_err_msg");
    }

    public static OptionDialog showErrorMessage(FragmentManager fgrmgr, int titleId, ResourceError error) {
        // Same choice as the Throwable variant: a missing error or message falls back to
        // generic_error.
        String message = error != null ? error.getErrorMessage() : null;
        return createAndShow(fgrmgr, titleId, (message == null) ? Strings.generic_error : NO_TEXT,
                message, OptionKind.OK, NO_TEXT, OptionKind.NO_OPTION, NO_TEXT, "OptionDialog_err_msg");
    }

    public static OptionDialog showErrorMessage(FragmentManager fgrmgr, int titleId, int messageId) {
        // If messageId is NO_TEXT here, message is null too, so the dialog shows no message.
        return createAndShow(fgrmgr, titleId, messageId, null,
                OptionKind.OK, NO_TEXT, OptionKind.NO_OPTION, NO_TEXT, "OptionDialog_err_msg");
    }

    public static OptionDialog showErrorMessage(FragmentManager fgrmgr, int titleId, CharSequence message) {
        return createAndShow(fgrmgr, titleId, NO_TEXT, message,
                OptionKind.OK, NO_TEXT, OptionKind.NO_OPTION, NO_TEXT, "OptionDialog_err_msg");
    }

    public static OptionDialog showOptionDialog(FragmentManager fgrmgr, int titleId, int messageId,
                                                OptionKind positive, OptionKind negative, String tag) {
        return createAndShow(fgrmgr, titleId, messageId, null,
                positive, NO_TEXT, negative, NO_TEXT, tag);
    }

    public static OptionDialog showOptionDialog(FragmentManager fgrmgr, int titleId, CharSequence message,
                                                OptionKind positive, OptionKind negative, String tag) {
        return createAndShow(fgrmgr, titleId, NO_TEXT, message,
                positive, NO_TEXT, negative, NO_TEXT, tag);
    }

    /**
     * Explicit text ids override the per-kind defaults; passing NO_TEXT for either keeps the
     * default from buttonTextFor.
     */
    public static OptionDialog showOptionDialog(FragmentManager fgrmgr, int titleId, int messageId,
                                                OptionKind positive, int positiveTextId,
                                                OptionKind negative, int negativeTextId,
                                                String tag) {
        return createAndShow(fgrmgr, titleId, messageId, null,
                positive, positiveTextId, negative, negativeTextId, tag);
    }

    public static OptionDialog showOptionDialog(FragmentManager fgrmgr, int titleId, CharSequence message,
                                                OptionKind positive, int positiveTextId,
                                                OptionKind negative, int negativeTextId,
                                                String tag) {
        return createAndShow(fgrmgr, titleId, NO_TEXT, message,
                positive, positiveTextId, negative, negativeTextId, tag);
    }

    /**
     * Always returns the same Bundle once created, so callers can add data that saveState then
     * persists with the dialog.
     */
    public Bundle getExtraData() {
        if(extra == null) {
            extra = new Bundle();
        }
        return extra;
    }
}
