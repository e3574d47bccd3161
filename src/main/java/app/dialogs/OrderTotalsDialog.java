/*
 * Shows an order subtotal and two optional cost sections, each with its cost and its gross profit
 * as a percentage of the subtotal. show copies the figures and visibility flags onto a new
 * instance. onCreateDialog reads them back from saved state when present, fills the subtotal, then
 * shows or hides each section as a group. onSaveInstanceState writes all five values under the
 * same keys that onCreateDialog reads.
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
import android.widget.TextView;

import app.util.NumberFormats;

import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.text.NumberFormat;

public class OrderTotalsDialog extends DialogFragment {

    @UIOutlet(R.id.ord_subtol_view)
    private TextView subtotalView;
    @UIOutlet(R.id.cogs_label)
    private TextView cogsLabel;
    @UIOutlet(R.id.cogs_cost_label)
    private TextView cogsCostLabel;
    @UIOutlet(R.id.cogs_cost_view)
    private TextView cogsCostView;
    @UIOutlet(R.id.cogs_gp_label)
    private TextView cogsGpLabel;
    @UIOutlet(R.id.cogs_gp_view)
    private TextView cogsGpView;
    @UIOutlet(R.id.comm_label)
    private TextView commLabel;
    @UIOutlet(R.id.comm_cost_label)
    private TextView commCostLabel;
    @UIOutlet(R.id.comm_cost_view)
    private TextView commCostView;
    @UIOutlet(R.id.comm_gp_label)
    private TextView commGpLabel;
    @UIOutlet(R.id.comm_gp_view)
    private TextView commGpView;

    private double subtotal;
    private boolean cogsVisible;
    private double cogsCost;
    private boolean commVisible;
    private double commCost;

    /**
     * Gross profit as a percent of subtotal: a subtotal of 200 and a cost of 150 give (200 - 150)
     * / 200 * 100 = 25. A cost above the subtotal gives a negative figure, so 100 and 120 give
     * -20. A zero subtotal returns 0 instead of dividing by zero.
     */
    private double gpPercent(double cost) {
        return (subtotal != 0) ? ((subtotal - cost) / subtotal * 100) : 0;
    }

    public static void show(FragmentManager sfm, double subtotal, boolean cogsVisible,
                                  double cogsCost, boolean commVisible, double commCost) {
        OrderTotalsDialog otd = new OrderTotalsDialog();
        otd.subtotal = subtotal;
        otd.cogsVisible = cogsVisible;
        otd.cogsCost = cogsCost;
        otd.commVisible = commVisible;
        otd.commCost = commCost;
        otd.show(sfm, "order_total_det");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing keys read as 0.0 and false, so an absent value shows a zero amount or hides its
        // section.
        if (savedInstanceState != null) {
            subtotal = savedInstanceState.getDouble("subtotal");
            cogsVisible = savedInstanceState.getBoolean("cogs_vis", false);
            cogsCost = savedInstanceState.getDouble("cogs_cost");
            commVisible = savedInstanceState.getBoolean("comm_vis", false);
            commCost = savedInstanceState.getDouble("comm_cost");
        }
        Activity act = getActivity();
        View body = act.getLayoutInflater().inflate(R.layout.dialog_order_total_det, null, false);
        UIUtils.connectUIOutlets(body, this);
        // Setting both the minimum and maximum to one fraction digit gives exactly one decimal, so
        // 25 becomes 25.0 and 33.333 becomes 33.3, using the default locale's separators.
        NumberFormat fmt1frac1dig = NumberFormat.getNumberInstance();
        fmt1frac1dig.setMaximumFractionDigits(1);
        fmt1frac1dig.setMinimumFractionDigits(1);
        subtotalView.setText(NumberFormats.formatCurrency(subtotal));
        // Each branch sets the visibility of all five views in the section, so the result does not
        // depend on how the layout declares them.
        if (cogsVisible) {
            cogsLabel.setVisibility(View.VISIBLE);
            cogsCostLabel.setVisibility(View.VISIBLE);
            cogsCostView.setVisibility(View.VISIBLE);
            cogsCostView.setText(NumberFormats.formatCurrency(cogsCost));
            cogsGpLabel.setVisibility(View.VISIBLE);
            cogsGpView.setVisibility(View.VISIBLE);
            cogsGpView.setText(fmt1frac1dig.format(gpPercent(cogsCost)));
        } else {
            cogsLabel.setVisibility(View.GONE);
            cogsCostLabel.setVisibility(View.GONE);
            cogsCostView.setVisibility(View.GONE);
            cogsGpLabel.setVisibility(View.GONE);
            cogsGpView.setVisibility(View.GONE);
        }
        // Follows the same pattern as the section above, using commCost; the two sections are
        // independent, so either, both or neither may show.
        if (commVisible) {
            commLabel.setVisibility(View.VISIBLE);
            commCostLabel.setVisibility(View.VISIBLE);
            commCostView.setVisibility(View.VISIBLE);
            commCostView.setText(NumberFormats.formatCurrency(commCost));
            commGpLabel.setVisibility(View.VISIBLE);
            commGpView.setVisibility(View.VISIBLE);
            commGpView.setText(fmt1frac1dig.format(gpPercent(commCost)));
        } else {
            commLabel.setVisibility(View.GONE);
            commCostLabel.setVisibility(View.GONE);
            commCostView.setVisibility(View.GONE);
            commGpLabel.setVisibility(View.GONE);
            commGpView.setVisibility(View.GONE);
        }
        // OK has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(act)
                .setView(body)
                .setTitle(R.string.title_order_totals)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("subtotal", subtotal);
        outState.putBoolean("cogs_vis", cogsVisible);
        outState.putDouble("cogs_cost", cogsCost);
        outState.putBoolean("comm_vis", commVisible);
        outState.putDouble("comm_cost", commCost);
    }
}
