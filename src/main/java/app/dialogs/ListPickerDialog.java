/*
 * Shows a dialog listing strings, with an optional title. The pick is passed to an ItemListener
 * that is looked up through the base class's target-listener support. The title, items and
 * selected index are set by setup before the dialog is shown. onSaveInstanceState writes them to
 * the bundle, and onCreateDialog reads them back after the fragment is recreated. Cancel only
 * closes the dialog and reports nothing.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;

import app.dialog.DialogListenerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * List of text items to pick one from; picking dismisses the dialog and reports the item's index
 * with the dialog's tag. A selected index of -1 or more shows radio buttons with that item checked
 * (-1: none); a lower value shows a plain list.
 */
public class ListPickerDialog extends DialogListenerFragment implements DialogInterface.OnClickListener {

    public interface ItemListener {
        void onItemPicked(String tag, int item);
    }

    private static final String KEY_TITLE = "list-picker-title";
    private static final String KEY_ITEMS = "list-picker-items";
    private static final String KEY_SELECTED = "list-picker-selected";

    @StringRes
    private int titleRes;
    private ArrayList<String> items;
    private int selected;

    /**
     * Setup runs before show, so the fields are in place when onCreateDialog builds the dialog.
     */
    public static ListPickerDialog show(FragmentManager fm, @StringRes int titleRes, List<String> items,
                                        int selected, String tag, ItemListener listener) {
        ListPickerDialog dialog = new ListPickerDialog();
        dialog.setup(titleRes, items, selected, listener);
        dialog.show(fm, tag);
        return dialog;
    }

    protected void setup(@StringRes int titleRes, List<String> items, int selected, Object listener) {
        this.titleRes = titleRes;
        // Copied, so later changes to the caller's list don't alter what is shown or saved.
        this.items = new ArrayList<>(items);
        this.selected = selected;
        setTargetListener(listener);
    }

    /**
     * Reports the picked item to the listener the dialog was shown for.
     */
    protected void onItemChosen(String tag, int item) {
        // Nothing is reported when no listener of this type is found.
        ItemListener listener = getTargetListener(ItemListener.class);
        if (listener != null) {
            listener.onItemPicked(tag, item);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissal comes first, so choosing a row in single-choice mode also closes the dialog.
        dialog.dismiss();
        // Only list rows are reported; button codes are negative.
        if (which >= 0 && which < items.size()) {
            onItemChosen(getTag(), which);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation, the fields set by setup are replaced with the saved values, using the
        // keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt(KEY_TITLE);
            items = savedInstanceState.getStringArrayList(KEY_ITEMS);
            selected = savedInstanceState.getInt(KEY_SELECTED);
        }
        String[] texts = items.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both 0 and -1 mean no title.
        if (titleRes != 0 && titleRes != -1) {
            builder.setTitle(titleRes);
        }
        // For example, selected 2 shows radio buttons with the third row checked, -1 shows radio
        // buttons with none checked, and -2 shows a plain list.
        if (selected >= -1) {
            builder.setSingleChoiceItems(texts, selected, this);
        } else {
            builder.setItems(texts, this);
        }
        // A null listener means the cancel button only closes the dialog and never reaches
        // onClick.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TITLE, titleRes);
        outState.putStringArrayList(KEY_ITEMS, items);
        outState.putInt(KEY_SELECTED, selected);
    }
}
