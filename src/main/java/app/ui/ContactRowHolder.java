/*
 * Holds a contact row's name, phone and email views, linked by the OutletHolder constructor and
 * exposed as public fields for the caller to fill.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

public class ContactRowHolder extends OutletHolder {
    @UIOutlet(R.id.name_view) public TextView nameView;
    @UIOutlet(R.id.phone_button) public ImageButton phoneButton;
    @UIOutlet(R.id.phone_view) public TextView phoneView;
    @UIOutlet(R.id.email_button) public ImageButton emailButton;
    @UIOutlet(R.id.email_view) public TextView emailView;

    @UIOutlet(R.id.phone_row) public View phoneRow;
    @UIOutlet(R.id.email_row) public View emailRow;

    public ContactRowHolder(View v) {
        super(v);
    }

    /**
     * Returns the holder cached in the view tag, creating it once per view. The tag must be null
     * or a ContactRowHolder, or the cast throws.
     */
    public static ContactRowHolder getContactHolder(View v) {
        ContactRowHolder holder = (ContactRowHolder) v.getTag();
        if (holder == null) {
            holder = new ContactRowHolder(v);
            v.setTag(holder);
        }
        return holder;
    }
}
