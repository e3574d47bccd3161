/*
 * Renders a customer row: display name, customer number, address lines, bill-to name and an
 * editable marker. configure must run before bind, because bind switches on nameStyle and a null
 * style throws NullPointerException; the other flags default to false. bind derives every
 * visibility from the data, so a recycled row hides the lines that the new customer lacks.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Customer;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

public class CustomerHolder extends OutletHolder {
    @UIOutlet(R.id.name_view)
    public TextView nameView;

    @UIOutlet(R.id.name_underline)
    public View nameUnderline;

    @UIOutlet(R.id.cn_view) 
    public TextView cnView;
    
    @UIOutlet(R.id.addr_line1_view)
    public TextView addressLine1View;

    @UIOutlet(R.id.addr_line2_view)
    public TextView addressLine2View;

    @UIOutlet(R.id.ctystzip_view)
    public TextView cityStateZipView;

    @UIOutlet(R.id.editable_indicator)
    public ImageView editableIndicator;

    @UIOutlet(R.id.bt_name_view)
    public TextView billToNameView;

    @UIOutlet(R.id.action_button)
    public ImageButton actionButton;

    public enum NameStyle {
        Highlight, Underline, Plain
    }

    /**
     * Display options set by configure and read on each bind. They persist across binds of a
     * recycled row until configure is called again.
     */
    private NameStyle nameStyle;
    private boolean showCustomerNumber;
    private boolean useIndex;
    private boolean showEditableIndicator;

    public CustomerHolder(View v) {
        super(v);
    }

    /**
     * Adds a comma after the city only when a region or zip follows. Springfield, IL and 62701
     * give "Springfield, IL 62701"; city plus zip gives "Springfield, 62701"; region alone gives
     * "IL " with a trailing space. All empty gives "" and never null. The caller must pass a
     * non-null address.
     */
    private String formatCityStateZip(Address address) {
        StringBuilder builder = new StringBuilder();
        String city, state, zip;
        city = address.getLocality();
        state = address.getRegion();
        zip = address.getPostalCode();

        if (!StringUtils.isNullOrEmpty(city)) {
            builder.append(city);
            if (
                    !StringUtils.isNullOrEmpty(state) ||
                    !StringUtils.isNullOrEmpty(zip)
               ) {
               builder.append(',');
            }
            builder.append(' ');
        }

        if (!StringUtils.isNullOrEmpty(state)) {
            builder.append(state);
            builder.append(' ');
        }

        if (!StringUtils.isNullOrEmpty(zip)) {
            builder.append(zip);
        }

        return builder.toString();
    }

    public static CustomerHolder getCustomerHolder(View v) {
        CustomerHolder holder = (CustomerHolder) v.getTag();
        if (holder == null) {
            holder = new CustomerHolder(v);
            v.setTag(holder);
        }
        return holder;
    }
        

    /**
     * With useIndex, the index is preferred and the name is used only when the index is null. An
     * empty index is shown as it is.
     */
    private String displayName(Customer cust) {
        String name;
        if (useIndex) {
            name = cust.getIndex();
            if (name == null) name = cust.getName();
        } else {
            name = cust.getName();
        }
        return name;
    }

    public void configure(NameStyle nameStyle, boolean useIndex,
                          boolean showCustomerNumber, boolean showEditableIndicator) {
        this.nameStyle = nameStyle;
        this.useIndex = useIndex;
        this.showCustomerNumber = showCustomerNumber;
        this.showEditableIndicator = showEditableIndicator;
    }

    public void bind(Customer cust) {
        String cn, name, ad1, ad2, ctz, btName;
        Address address;

        // Address parts start null, so a missing address or null customer leaves them null. A null
        // customer also gets an empty number so the number line hides.
        ad1 = ad2 = ctz = null;
        if (cust != null) {
            cn = cust.getCustomerId();
            name = displayName(cust);
            address = cust.getAddress();
            if (address != null) {
                ad1 = address.getAddressLine1();
                ad2 = address.getAddressLine2();
                ctz = formatCityStateZip(address);
            }
            btName = cust.getBillToCustomerName();
        } else {
            name = null;
            cn = "";
            btName = null;
        }

        boolean hasAddress = 
                (!StringUtils.isNullOrEmpty(new String[]{ad1})) ||
                (!StringUtils.isNullOrEmpty(ad2)) ||
                (!StringUtils.isNullOrEmpty(ctz));

        nameView.setText(name);

        // Highlight and Underline both keep the primary color and differ only in the underline
        // flag. Plain falls to default and gets black with no underline.
        int nameColor = R.color.app_primary;
        boolean isUnderline = false;
        switch (nameStyle) {
            case Highlight: isUnderline = false; break;
            case Underline: isUnderline = true; break;
            default: nameColor = android.R.color.black;
        }
        Context ctx = nameView.getContext();
        nameView.setTextColor(UIUtils.getColor(ctx, nameColor));

        // The underline needs both an address and the Underline style, so a customer without an
        // address gets none even in that style.
        nameUnderline.setVisibility(
                hasAddress 
                && isUnderline
                ? View.VISIBLE : View.GONE);

        addressLine1View.setText(ad1);
        addressLine1View.setVisibility(hasAddress ? View.VISIBLE : View.GONE);

        addressLine2View.setText(ad2);
        addressLine2View.setVisibility(StringUtils.isNullOrEmpty(ad2)
                ? View.GONE : View.VISIBLE);

        cityStateZipView.setText(ctz);
        cityStateZipView.setVisibility(hasAddress ? View.VISIBLE : View.GONE);

        // The number line shows only when enabled and non-empty, and the number is inserted into
        // the cn_value format string.
        if (!showCustomerNumber ||
                StringUtils.isNullOrEmpty(cn)) {
            cnView.setVisibility(View.GONE);
        } else {
            cnView.setVisibility(View.VISIBLE);
            cnView.setText(cnView.getResources()
                    .getString(R.string.cn_value, cn));
        }

        // Bill-to text is written only when shown, so a hidden view keeps its old text.
        if (StringUtils.isNullOrEmpty(btName)) {
            billToNameView.setVisibility(View.GONE);
        } else {
            billToNameView.setText(billToNameView
                    .getResources()
                .getString(R.string.cust_bt_name_label, btName));
            billToNameView.setVisibility(View.VISIBLE);
        }

        // Independent of the customer; only configure decides it.
        editableIndicator.setVisibility(showEditableIndicator ?
                View.VISIBLE : View.GONE);
    }
}
