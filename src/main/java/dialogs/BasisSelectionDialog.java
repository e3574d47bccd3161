package dialogs;

import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;

import app.dialogs.ListPickerDialog;

import java.util.List;

/**
 * Picks the pricing basis of a cart line from the line's basis names; the choice is reported
 * with the dialog's tag, which names the line.
 */
public class BasisSelectionDialog extends ListPickerDialog {

    public interface BasisSelectionListener {
        void onListOptionSelected(String tag, int option);
    }

    public static BasisSelectionDialog show(FragmentManager fm, @StringRes int titleRes, List<String> basisNames,
                                            int selected, String tag, BasisSelectionListener listener) {
        BasisSelectionDialog dialog = new BasisSelectionDialog();
        dialog.setup(titleRes, basisNames, selected, listener);
        dialog.show(fm, tag);
        return dialog;
    }

    @Override
    protected void onItemChosen(String tag, int item) {
        BasisSelectionListener listener = getTargetListener(BasisSelectionListener.class);
        if (listener != null) {
            listener.onListOptionSelected(tag, item);
        }
    }
}
