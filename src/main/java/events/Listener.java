package events;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Represents a listener of an {@link Event}.
 */
@KeepForSdk
public interface Listener<T> {
    /**
     * Called to notify this listener of an event.
     *
     * @param event the delivered event
     */
    @KeepForSdk
    void onEvent(Event<T> event);
}
