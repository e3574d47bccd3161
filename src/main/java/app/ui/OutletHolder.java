/*
 * Base holder whose constructor links annotated view fields to the given view through
 * UIUtils.connectUIOutlets.
 */
package app.ui;

import android.view.View;

import com.welviro.sdk.util.UIUtils;

public class OutletHolder {
    public OutletHolder(View view) {
        connectOutlets(view);
    }

    protected void connectOutlets(View view) {
        UIUtils.connectUIOutlets(view, this);
    }
}
