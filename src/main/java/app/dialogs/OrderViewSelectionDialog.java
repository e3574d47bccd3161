/*
 * Shows a single-choice list of OrderView names and reports the tapped view to an
 * OrderViewSelectionListener. show copies the views into an ArrayList, remembers the current
 * selection and returns the new instance. onCreateDialog restores both from saved state when
 * present and preselects the matching row. onClick dismisses the dialog and then notifies the
 * listener.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import app.dialog.DialogListenerFragment;

import com.welviro.oetouch.model.OrderView;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.List;

public class OrderViewSelectionDialog extends DialogListenerFragment
        implements DialogInterface.OnClickListener {

    public interface OrderViewSelectionListener {
        void onOrderViewSelected(OrderView selection);
    }

    private ArrayList<OrderView> orderViews;
    private OrderView selectedView;
    private OrderViewSelectionListener listener;

    public static OrderViewSelectionDialog show(FragmentManager sfm, List<OrderView> allOrderViews,
                                                OrderView selectedView,
                                                OrderViewSelectionListener listener) {
        OrderViewSelectionDialog ovsd = new OrderViewSelectionDialog();
        // The copy lets onSaveInstanceState pass the list to putParcelableArrayList, and later
        // adds or removals on the caller's list do not reach the dialog.
        ovsd.orderViews = new ArrayList<>(allOrderViews);
        ovsd.selectedView = selectedView;
        ovsd.setTargetListener(listener);
        ovsd.show(sfm, "order-view-selection");
        return ovsd;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener = getTargetListener(OrderViewSelectionListener.class);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The bounds check drops any index outside the list, such as the negative constants the
        // platform uses for dialog buttons.
        if (listener != null && which >= 0 && which < orderViews.size())
            listener.onOrderViewSelected(orderViews.get(which));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            orderViews = savedInstanceState.getParcelableArrayList("all-order-views");
            selectedView = savedInstanceState.getParcelable("sel-order-view");
        }
        // Stays on the first row when no view equals selectedView; if several views match, the
        // loop keeps the last one.
        int selIdx = 0;
        // names[i] comes from orderViews.get(i), so the index onClick receives maps straight back
        // to the same OrderView.
        String[] names = new String[orderViews.size()];
        for (int i = 0, n = orderViews.size(); i < n; i++) {
            OrderView view = orderViews.get(i);
            if (view.equals(selectedView))
                selIdx = i;
            names[i] = view.getViewName();
        }
        FragmentActivity act = getActivity();
        AlertDialog.Builder dlg = new AlertDialog.Builder(act);
        dlg.setTitle(R.string.title_order_views)
                .setSingleChoiceItems(names, selIdx, this);
        return dlg.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("all-order-views", orderViews);
        if (selectedView != null)
            outState.putParcelable("sel-order-view", selectedView);
    }
}
