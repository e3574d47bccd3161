package app.navigation;

/**
 * An enum used by the {@link DrawerController} and {@link NavigationManager} to identify the page option that a
 * button leads to.
 */
public enum PageId {
    /**
     * Home gets special handling: navigateTo pops the back stack instead of creating a page.
     */
    Home,
    Promos,
    Shop,
    Cart,
    Branches,
    Groups,
    ReorderPad,
    QuickPad,
    Account,
    Photos,
    Videos,
    Help,
    /**
     * Logout and Other are rejected or redirected by NavigationManager.navigateTo.
     */
    Logout,
    Approval,
    Settings,
    Other
}
