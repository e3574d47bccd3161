/*
 * Lists quantity breaks in a dialog, one row per break, showing its break point, its unit price
 * and, when any break carries one, an extended price. show stores the list on a new instance.
 * onCreateDialog restores the list from saved state when present, decides once whether extended
 * prices exist, and hands the list to an ItemAdapter with this dialog as its binder. bindView then
 * attaches a QtyBreakViewHolder to each row view and fills it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.OutletHolder;
import app.ui.list.ItemAdapter;
import app.util.NumberFormats;
import app.util.ProductDisplay;

import com.welviro.oetouch.model.QtyBreak;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.List;

public class QtyBreakDialog extends DialogFragment
        implements ItemAdapter.ViewBinder<QtyBreak> {

    @UIOutlet(R.id.list_view)
    private ListView listView;

    private List<QtyBreak> breaks;
    private boolean hasExtPrice;

    public static void show(FragmentManager sfm, List<QtyBreak> breaks, String tag) {
        QtyBreakDialog qbd = new QtyBreakDialog();
        qbd.breaks = breaks;
        qbd.show(sfm, tag);
    }

    @Override
    public void bindView(View view, QtyBreak qb, boolean dropDownInflated) {
        // The holder is cached in the view's tag, so a row view that is bound again reuses its
        // holder.
        QtyBreakViewHolder vh = (QtyBreakViewHolder) view.getTag();
        if (vh == null) {
            vh = new QtyBreakViewHolder(view);
            view.setTag(vh);
        }
        vh.bind(qb);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            breaks = savedInstanceState.getParcelableArrayList("breaks");
        if (CollectionUtils.hasItems(breaks)) {
            for (QtyBreak qb : breaks)
                if (qb.getExtPrice() != null && qb.getExtPrice() != 0) {
                    hasExtPrice = true;
                    break;
                }
        }
        Activity act = getActivity();
        View body = act.getLayoutInflater().inflate(R.layout.simple_list, null);
        UIUtils.connectUIOutlets(body, this);
        listView.setAdapter(new ItemAdapter<>(getActivity(), R.layout.list_item_qty_break, breaks, this));
        return new AlertDialog.Builder(act)
                .setTitle(R.string.title_qty_brk)
                .setView(body)
                .setPositiveButton(R.string.done, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // breaks is a List, so it passes through CollectionUtils.asArrayList before being stored
        // as a parcelable ArrayList.
        outState.putParcelableArrayList("breaks", CollectionUtils.asArrayList(breaks));
    }

    /**
     * Being an inner class, bind can read the dialog's hasExtPrice and call getActivity directly.
     */
    private class QtyBreakViewHolder extends OutletHolder {

        @UIOutlet(R.id.break_view)
        private TextView breakView;
        @UIOutlet(R.id.prod_price_view)
        private TextView prodPriceView;
        @UIOutlet(R.id.ext_price_view)
        private TextView extPriceView;

        public QtyBreakViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(QtyBreak qb) {
            breakView.setText(qb.getBreakPoint());
            prodPriceView.setText(ProductDisplay.formatUnitPrice(qb.getPrice(), qb.getPriceUom(),
                    getActivity(), 0, 0));
            // Every row reads the same flag, so the extended price column is shown or hidden for
            // the whole list at once.
            if (hasExtPrice) {
                extPriceView.setVisibility(View.VISIBLE);
                extPriceView.setText(NumberFormats.formatCurrencyOrEmpty(qb.getExtPrice()));
            } else
                extPriceView.setVisibility(View.GONE);
        }
    }
}
