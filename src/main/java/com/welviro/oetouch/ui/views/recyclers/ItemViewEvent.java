/*
 * Value handed to OnItemViewEventListener that says which view in which row raised an event and,
 * for inputs, the text it held.
 */
package com.welviro.oetouch.ui.views.recyclers;

public class ItemViewEvent<VH extends BaseViewHolder> {
    private final VH itemHolder;
    private final int eventId;
    private final String sourceViewValue;
    private final int sourceViewId;

    protected ItemViewEvent(VH itemHolder, int eventId, int sourceViewId, String sourceViewValue) {
        this.itemHolder = itemHolder;
        this.eventId = eventId;
        this.sourceViewId = sourceViewId;
        this.sourceViewValue = sourceViewValue;
    }

    /**
     * Read live from the holder, so after the holder is rebound or recycled this gives its new
     * position rather than the one at event time.
     */
    public int getAdapterPosition() {
        return this.itemHolder.getAdapterPosition();
    }

    public int getEventId() {
        return eventId;
    }

    public VH getItemHolder() {
        return itemHolder;
    }

    public long getItemId() {
        return itemHolder.getItemId();
    }

    public int getSourceViewId() {
        return sourceViewId;
    }

    public String getSourceViewValue() {
        return sourceViewValue;
    }
}
