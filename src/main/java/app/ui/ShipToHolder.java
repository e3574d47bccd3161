/*
 * Holds a ship-to row's name, quantity, address, phone, distance and default-branch views, cached
 * in the view tag by getShipToHolder.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

public class ShipToHolder extends OutletHolder {

    @UIOutlet(R.id.name_view) public TextView nameView;
    @UIOutlet(R.id.qty_view) public TextView qtyView;
    @UIOutlet(R.id.addr_line1_view) public TextView addressLine1View;
    @UIOutlet(R.id.addr_line2_view) public TextView addressLine2View;
    @UIOutlet(R.id.phone_btn) public Button phoneButton;
    @UIOutlet(R.id.dist_view) public TextView distView;
    @UIOutlet(value=R.id.dflt_br_view, required=false) public TextView defaultBranchView;

    public ShipToHolder(View v) {
        super(v);
    }

    public static ShipToHolder getShipToHolder(View v) {
        ShipToHolder holder = (ShipToHolder) v.getTag();
        if (holder == null) {
            holder = new ShipToHolder(v);
            v.setTag(holder);
        }

        // Tinting runs on every call, even for a cached holder, so the phone icon gets the primary
        // color each time. The null check skips tinting when phoneButton was not linked.
        if (holder.phoneButton != null) {
            UIUtils.tintCompoundDrawables(v.getContext(),
                    holder.phoneButton, R.color.app_primary);
        }

        return holder;
    }
}
