/*
 * Base for item filters. Subclasses decide matches and call notifyChanged, which informs the
 * single registered listener, if any, so it can refilter.
 */
package app.ui.list;

public abstract class ItemFilter<T> {
    public interface Listener {
        void onChanged();
    }

    private Listener listener;

    protected void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract boolean matches(T item);
}
