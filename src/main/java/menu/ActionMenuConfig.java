/*
 * Holds only the MenuKind enum, whose two values pick product or order search.
 */
package menu;

/**
 * Names the action-menu variant a page's toolbar shows: the toolbar search box searches products
 * or orders.
 */
public class ActionMenuConfig
{
    public enum MenuKind
    {
        Products,
        Orders
    }
}
