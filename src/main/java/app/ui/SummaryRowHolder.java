/*
 * Holds a summary row's icon, title, subtitle and count views. There is no tag-caching getter, so
 * callers create and keep the instance.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

public class SummaryRowHolder extends OutletHolder {

    @UIOutlet(R.id.icon_view)
    public ImageView iconView;

    @UIOutlet(R.id.title_view)
    public TextView titleView;

    @UIOutlet(R.id.subtitle_view)
    public TextView subtitleView;

    @UIOutlet( R.id.count_view )
    public TextView countView;

    public SummaryRowHolder(View view) {
        super(view);
    }
}
