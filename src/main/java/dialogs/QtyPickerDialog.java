package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.DialogListenerFragment;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.ui.views.QtyPickerView;
import com.welviro.oetouch.ui.views.QtyPickerView.QtyPickerItem;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for typing the quantity and choosing the unit of one QtyPickerView item. OK applies the
 * entry and closes; the previous and next buttons apply it and move to the neighbouring item the
 * host's callbacks give. Changes are reported through the host's QtyPickerViewCallbacks.
 */
public class QtyPickerDialog extends DialogListenerFragment implements View.OnClickListener {

    /**
     * Implemented by the page that shows the dialog.
     */
    public interface Listener {
        QtyPickerView.QtyPickerViewCallbacks getQtyPickerCallbacks();
    }

    private QtyPickerItem item;

    private TextView descriptionView;
    private EditText qtyInput;
    private Spinner uomSpinner;
    private TextView uomView;
    private ImageButton prevButton;
    private ImageButton nextButton;

    public static void show(FragmentManager fm, QtyPickerItem item, String tag, Listener listener) {
        QtyPickerDialog dialog = new QtyPickerDialog();
        dialog.item = item;
        dialog.setTargetListener(listener);
        dialog.show(fm, tag);
    }

    private QtyPickerView.QtyPickerViewCallbacks getCallbacks() {
        Listener listener = getTargetListener(Listener.class);
        return listener != null ? listener.getQtyPickerCallbacks() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item points at the host's own row object, which is not kept over a recreation.
        if (item == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View body = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_qty_picker, null);
        descriptionView = body.findViewById(R.id.qty_desc_view);
        qtyInput = body.findViewById(R.id.qty_input);
        uomSpinner = body.findViewById(R.id.uom_spinner);
        uomView = body.findViewById(R.id.uom_view);
        prevButton = body.findViewById(R.id.qty_prev_btn);
        nextButton = body.findViewById(R.id.qty_next_btn);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Negative quantities (credits) only for users allowed to enter them.
        int inputType = InputType.TYPE_CLASS_NUMBER;
        if (UserSessionManager.isCreditAllowed()) {
            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        qtyInput.setInputType(inputType);

        if (item != null) {
            showItem(item);
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.qty_picker_title)
                .setView(body)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // OK is handled here so that a bad entry keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (applyEntry()) {
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        QtyPickerView.QtyPickerViewCallbacks callbacks = getCallbacks();
        if (callbacks == null || !applyEntry()) {
            return;
        }
        QtyPickerItem other = v.getId() == R.id.qty_prev_btn
                ? callbacks.getPreviousItem(item) : callbacks.getNextitem(item);
        if (other != null) {
            showItem(other);
        }
    }

    private void showItem(QtyPickerItem newItem) {
        item = newItem;
        descriptionView.setText(item.description);
        qtyInput.setText(Integer.toString(item.quantity));
        qtyInput.setSelection(qtyInput.getText().length());
        qtyInput.setEnabled(!item.isViewOnly);

        List<String> uoms = new ArrayList<>();
        if (CollectionUtils.hasItems(item.uomChoices)) {
            for (ProductUOMTable.UOM choice : item.uomChoices) {
                uoms.add(choice.getUom());
            }
        }
        if (uoms.size() > 1 && !item.isViewOnly) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, uoms);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            uomSpinner.setAdapter(adapter);
            uomSpinner.setSelection(Math.max(0, uoms.indexOf(item.uom)));
            uomSpinner.setVisibility(View.VISIBLE);
            uomView.setVisibility(View.GONE);
        } else {
            uomSpinner.setVisibility(View.GONE);
            uomView.setVisibility(View.VISIBLE);
            uomView.setText(item.uom);
        }

        QtyPickerView.QtyPickerViewCallbacks callbacks = getCallbacks();
        prevButton.setEnabled(callbacks != null && callbacks.getPreviousItem(item) != null);
        nextButton.setEnabled(callbacks != null && callbacks.getNextitem(item) != null);
    }

    /**
     * Puts the typed quantity and chosen unit into the item and reports a change. Returns false,
     * with the error shown on the input, when the quantity is not a whole number.
     */
    private boolean applyEntry() {
        if (item == null || item.isViewOnly) {
            return true;
        }
        Integer qty = StringUtils.toIntOrNull(qtyInput.getText().toString().trim());
        if (qty == null || (qty < 0 && !UserSessionManager.isCreditAllowed())) {
            qtyInput.setError(getString(R.string.msg_qty_required));
            return false;
        }
        String uom = item.uom;
        if (uomSpinner.getVisibility() == View.VISIBLE && uomSpinner.getSelectedItem() != null) {
            uom = (String) uomSpinner.getSelectedItem();
        }
        boolean changed = qty != item.quantity || !StringUtils.emptyIfNull(uom).equals(StringUtils.emptyIfNull(item.uom));
        item.quantity = qty;
        item.uom = uom;
        QtyPickerView.QtyPickerViewCallbacks callbacks = getCallbacks();
        if (changed && callbacks != null) {
            callbacks.onQtyChanged(item, true);
        }
        return true;
    }
}
