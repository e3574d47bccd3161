package events;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.concurrent.Executor;

/**
 * Subscribes listeners to messages of a given type.
 */
@KeepForSdk
public interface EventBus {

    /**
     * Subscribe a listener to a given sequence of messages.
     *
     * @param listener notify-method to be invoked for each message sent.
     */
    @KeepForSdk
    <T> void subscribe(Class<T> messageType, Listener<? super T> listener);

    /**
     * Subscribe a listener to a given sequence of messages.
     *
     * @param executor messages will be delivered on this executor
     * @param listener notify-method to be invoked for each message sent.
     */
    @KeepForSdk
    <T> void subscribeOn(
            Class<T> messageType, Executor executor, Listener<? super T> listener);
}
