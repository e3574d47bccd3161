package events;

/**
 * A message of a given type, as delivered to a {@link Listener}.
 */
public class Event<T> {
    private final T payload;

    public Event(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }
}
