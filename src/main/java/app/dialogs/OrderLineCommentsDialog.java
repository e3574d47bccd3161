/*
 * Shows the comment text of one OrderLine in up to two heading-and-text pairs, with a single OK
 * button and no listener. show stores the line on a new instance. The line is also saved as a
 * Parcelable, so after recreation onCreateDialog reads it back before choosing which pairs to
 * fill.
 */
package app.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welviro.oetouch.model.OrderLine;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

public class OrderLineCommentsDialog extends DialogFragment {

    @UIOutlet(R.id.heading1)
    private TextView heading1;
    @UIOutlet(R.id.comment1)
    private TextView comment1;
    @UIOutlet(R.id.heading2)
    private TextView heading2;
    @UIOutlet(R.id.comment2)
    private TextView comment2;

    private OrderLine orderLine;

    public static void show(FragmentManager sfm, OrderLine orderLine) {
        OrderLineCommentsDialog oucd = new OrderLineCommentsDialog();
        oucd.orderLine = orderLine;
        oucd.show(sfm, "order_line_cmts_dialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null)
            orderLine = savedInstanceState.getParcelable("order_line");
        View body = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_order_line_cmts, null, false);
        // Fills the four TextView fields from body, so it must come before every setText below.
        UIUtils.connectUIOutlets(body, this);
        // Both flags treat null and empty text alike, so an empty string counts as no text.
        boolean hasProdCmt = !StringUtils.isNullOrEmpty(orderLine.getProductComment());
        boolean hasSerialNums = !StringUtils.isNullOrEmpty(orderLine.getSerialNumbers());
        // An order comment line shows its product description under the order comment heading and
        // ignores the flags above. Otherwise, when both texts are present both pairs show. When
        // only one is present it goes into the first pair and the second pair is hidden. When
        // neither is present, the first pair shows the line comments heading over empty text.
        if (orderLine.isOrderCommentLine()) {
            heading1.setText(R.string.title_order_cmt);
            comment1.setText(orderLine.getProductDescription());
            heading2.setVisibility(View.GONE);
            comment2.setVisibility(View.GONE);
        } else if (hasProdCmt && hasSerialNums) {
            heading1.setText(R.string.title_line_cmts);
            comment1.setText(orderLine.getProductComment());
            heading2.setText(R.string.title_serial_nums);
            comment2.setText(orderLine.getSerialNumbers());
        } else if (hasProdCmt) {
            heading1.setText(R.string.title_line_cmts);
            comment1.setText(orderLine.getProductComment());
            heading2.setVisibility(View.GONE);
            comment2.setVisibility(View.GONE);
        } else if (hasSerialNums) {
            heading1.setText(R.string.title_serial_nums);
            comment1.setText(orderLine.getSerialNumbers());
            heading2.setVisibility(View.GONE);
            comment2.setVisibility(View.GONE);
        } else {
            heading1.setText(R.string.title_line_cmts);
            comment1.setText("");
            heading2.setVisibility(View.GONE);
            comment2.setVisibility(View.GONE);
        }
        // The OK button has no click listener; the AlertDialog dismisses itself when a button is
        // pressed.
        return new android.support.v7.app.AlertDialog.Builder(getContext())
                .setView(body)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (orderLine != null)
            outState.putParcelable("order_line", orderLine);
    }
}
