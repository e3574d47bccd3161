/*
 * Supplies a list of items of the generic element type.
 */
package app.paging;

import java.util.List;

public interface ItemsProvider<I> {
    List<I> getItems();
}
