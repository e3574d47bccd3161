/*
 * Receives ItemViewEvent objects that BaseAdapter forwards from views inside bound rows.
 */
package com.welviro.oetouch.ui.views.recyclers;

public interface OnItemViewEventListener<VH extends BaseViewHolder> {
    void onItemViewEvent(ItemViewEvent<VH> event);
}
