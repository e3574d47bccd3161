/*
 * Shows the shopping cart as a list, loading rows through a loader and changing them through
 * background tasks whose results come back in onTaskFinished by integer task id. Row edits from
 * the adapter (quantity, price, gross profit, basis, formula) become CartManager tasks. After each
 * finished edit the list reloads through restartLoader, so refreshCart recomputes the totals,
 * rounded to the cent per line. On a first load without saved state the cart is repriced as task
 * 1, and checkout reprices through the same task. Non-customer users with order views get a view
 * selector and a tappable total that opens a cost breakdown, and the selected view and adapter
 * state are kept in the saved Bundle.
 */
package com.welviro.oetouch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.CartManager.CartItemRow;
import com.welviro.oetouch.managers.ProductGroupManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.GroupViewOnlyStatus;
import com.welviro.oetouch.model.OrderView;
import com.welviro.oetouch.model.PriceOverride;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.model.ProductGroupItem;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.views.recyclers.BaseAdapter;
import com.welviro.oetouch.ui.views.recyclers.ItemViewEvent;
import com.welviro.oetouch.ui.views.recyclers.MultiSelectMenu;
import com.welviro.oetouch.ui.views.recyclers.OnItemViewEventListener;
import com.welviro.oetouch.ui.views.recyclers.Recyclers;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.List;

import cartlist.CartAdapter;
import cartlist.CartItemHolders.BaseListItemHolder;
import app.data.AppException;
import app.data.SettingsStore;
import dialogs.BasisSelectionDialog;
import app.dialogs.OrderTotalsDialog;
import app.dialogs.OrderViewSelectionDialog;
import intents.IntentFactory;
import app.navigation.NavigationRequest;
import analytics.OrderSubmitNotifier;
import app.screens.ItemCommentFragment;
import app.screens.SelectGroupPage;
import app.screens.ShipInfoFragment;
import toolbar.ToolbarConfig;
import app.util.NullSafeValues;
import app.util.NumberFormats;

public class CartFragment extends ApplicationPage
        implements LoaderManager.LoaderCallbacks<List<CartItemRow>>, TaskManager.TaskManagerCallbacks,
                BaseAdapter.OnItemClickListener<BaseListItemHolder>, MultiSelectMenu.Callback, View.OnClickListener,
                OptionDialog.OptionSelectedListener,
                OnItemViewEventListener<BaseListItemHolder>, OrderViewSelectionDialog.OrderViewSelectionListener,
                BasisSelectionDialog.BasisSelectionListener {

    /**
     * Created in onCreateView; almost every handler looks rows up in it by adapter position, so it
     * must exist before loader and task callbacks arrive.
     */
    private CartAdapter adapter;
    /**
     * Only one of the two headings is visible, chosen in updateViewSelector by
     * shouldShowCartTotal.
     */
    @UIOutlet(R.id.hdg_with_views) private View headingWithViews;
    @UIOutlet(R.id.hdg_without_views) private View headingWithoutViews;
    /**
     * The formatted total goes into the button when the view selector is shown and into this plain
     * view otherwise.
     */
    @UIOutlet(R.id.cart_total_view) private TextView cartTotalView;
    @UIOutlet(R.id.cart_total_btn) private Button cartTotalButton;
    @UIOutlet(R.id.change_view_btn) private Button changeViewButton;
    @UIOutlet(R.id.recycler_view) private RecyclerView recyclerView;
    @UIOutlet(R.id.checkout_btn) private FloatingActionButton checkoutButton;

    /**
     * Set by refreshCart; add-to-group and clear-cart do nothing while it is false.
     */
    private boolean hasItems;
    /**
     * Stays null for customers and for users without order views; otherwise a copy of the user's
     * views with the default view inserted at index 0.
     */
    private List<OrderView> orderViews;
    /**
     * Restored from the "sel_view" key in onCreateView; while null the adapter is built for the
     * ExtPrc layout.
     */
    private OrderView selectedView = null;
    /**
     * The last sums computed by refreshCart; read by showPriceBreakdown and by the clear-cart
     * notification.
     */
    private double total = 0;
    private double cogsTotal = 0;
    private double commTotal = 0;
    /**
     * True only between onActivityCreated without saved state and the first onLoadFinished, which
     * uses it to start one reprice.
     */
    private boolean firstLoad = false;

    /**
     * Handles task 3 (add to group); the cart itself is unchanged, so no reload follows, and a
     * failure replaces the content with an error title.
     */
    private void handleAddToGroupResult(NovoTaskResult result) {
        if (result.succeeded()) {
            getContentHost().showContent();
            showToastResource(R.string.toast_cart_added_to_grp);
        } else {
            getContentHost().setContentLoadingFailed(R.string.title_ord_to_group_err);
        }
    }

    /**
     * Handles tasks 6 and 7; toastResource picks the saved or restored message, and success
     * reloads the list so restored rows appear.
     */
    private void handleSavedCartResult(NovoTaskResult result, int toastResource) {
        if (result.succeeded()) {
            getContentHost().showContent();
            showToastResource(toastResource);
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getContentHost().setContentLoadingFailed(R.string.title_saved_cart_err);
        }
    }

    /**
     * Handles task 1 (reprice). When the result's extra data unboxes to true the ship info page is
     * pushed instead of reloading the list.
     */
    private void handleRepriceResult(NovoTaskResult result) {
        if (result.succeeded()) {
            getContentHost().showContent();
            boolean requiredShipFill = NullSafeValues.unboxBoolean((Boolean) result.getExtraData());
            if (requiredShipFill) {
                getNavigator().pushPageFromCurrent(new ShipInfoFragment());
            } else {
                getLoaderManager().restartLoader(0, null, this);
            }
        } else {
            getContentHost().setContentLoadingFailed(R.string.title_reprice_error);
        }
    }

    /**
     * Handles tasks 2, 4 and 5. The list reloads even on failure, so an edited field goes back to
     * the stored value; only an AppException shows its message, other errors stay silent.
     */
    private void handleUpdateResult(NovoTaskResult result) {
        getContentHost().showContent();
        getLoaderManager().restartLoader(0, null, this);
        if (!result.succeeded()) {
            Exception e = result.getError();
            if (e instanceof AppException) {
                final String message = e.getMessage();
                OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_cannot_change, message);
            }
        }
    }

    /**
     * position is the adapter position carried in the dialog tag and selectedPosition is the
     * dialog choice. For example, basisNames [A, B] with current basis A and choice 1 gives B and
     * starts task 4; choice 0, a negative choice or one past the list end starts nothing.
     */
    private void applyBasisSelection(int position, int selectedPosition) {
        CartItemRow row = adapter.getItem(position);
        if (null == row) {
            return;
        }

        String newBasis = null;
        if ((selectedPosition >= 0) && (selectedPosition < row.basisNames.size())) {
            newBasis = row.basisNames.get(selectedPosition);
        }

        if (null == newBasis || newBasis.equals(row.currentBasis)) {
            return;
        }

        // The current formula is kept, and the COGS cost is sent as the cost alongside both cost
        // fields.
        PriceOverride overrideInfo = buildPriceOverride(row);

        overrideInfo.setBasis(newBasis);
        overrideInfo.setFormula(row.currentFormula);
        overrideInfo.setCost(row.cogsCost);
        overrideInfo.setCogsCost(row.cogsCost);
        overrideInfo.setCommCost(row.commCost);

        NovoTask updateTask = CartManager.overridePrice(overrideInfo);
        getContentHost().showLoading();
        getTaskManager().startTask(updateTask, 4);
    }

    /**
     * Runs when the multi-select menu is dismissed; shows the checkout button again, which
     * enterSelectionMode hid.
     */
    private void exitSelectionMode() {
        UIUtils.hideKeyboard(this);
        adapter.setSelectionMode(false);
        checkoutButton.show();
    }

    private void scrollToItem(final CartItemRow item) {
        // positionOf gives a negative value for a row not in the adapter, and then no scroll
        // happens.
        int position = adapter.positionOf(item);
        if (position >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void showViewPicker() {
        OrderViewSelectionDialog.show(getFragmentManager(), orderViews, selectedView,
                this);
    }

    /**
     * Stores the sums for later readers and formats the label. When pricing is hidden the hidden
     * label replaces the amount. The target view is chosen by the same test updateViewSelector
     * uses, so the text lands in the visible heading.
     */
    private void updateTotals(double total, double cogsTotal, double commTotal) {
        this.total = total;
        this.cogsTotal = cogsTotal;
        this.commTotal = commTotal;

        String totalStr;
        if (SettingsStore.loadSettings(getContext()).isHidePricing()) {
            totalStr = getResources().getString(R.string.hidden_price_label);
        } else {
            String formattedTotal = NumberFormats.formatCurrency(total);
            totalStr = getResources().getString(R.string.section_cart_total, formattedTotal);
        }
        if (shouldShowCartTotal()) {
            cartTotalButton.setText(totalStr);
        } else {
            cartTotalView.setText(totalStr);
        }
    }

    /**
     * Does nothing with no selected view, with the ExtPrc view, or when the total is exactly 0.
     * The dialog's COGS and commission sections depend on which view types exist among all order
     * views, not on the selected one.
     */
    private void showPriceBreakdown() {
        if ((selectedView == null) || (selectedView.getViewType() == OrderView.ViewType.ExtPrc) || (total == 0)) {
            return;
        }
        boolean hasCogs = false, hasComm = false;
        for (OrderView view : orderViews) {
            switch (view.getViewType()) {
                case PrcCogsGp:
                    hasCogs = true;
                    break;
                case PrcCommGp:
                    hasComm = true;
                    break;
            }
        }
        if (!hasCogs && !hasComm) {
            return;
        }
        OrderTotalsDialog.show(getFragmentManager(),
                               total,
                               hasCogs,
                               cogsTotal,
                               hasComm,
                               commTotal);
    }

    /**
     * ignoreSellPack is true only when the user continues past the broken-pack warning. A user
     * whose order-submit flag is set is stopped before any check.
     */
    private void checkout(boolean ignoreSellPack) {
        User currentUser = UserSessionManager.getUser();
        if (null != currentUser && Boolean.TRUE == currentUser.getDisableOrderSubmit()) {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_disable_orders);
            return;
        }

        if (ignoreSellPack || validateSellPackQuantities()) {
            submitOrder();
        }
    }

    /**
     * Selection mode hides checkout so an order cannot be submitted while rows are being picked
     * for deletion.
     */
    private void enterSelectionMode() {
        adapter.setSelectionMode(true);
        adapter.getMultiSelectMenu().show();
        checkoutButton.hide();
    }

    /**
     * data may be null when the loader is reset. Totals are summed from what the adapter holds
     * after setItems, each line already rounded to the cent. The checkout button is shown only
     * when rows exist and selection mode is off.
     */
    private void refreshCart(List<CartItemRow> data) {
        adapter.setItems(data);

        List<CartItemRow> adapterData = adapter.getItems();
        hasItems = CollectionUtils.hasItems(adapterData);
        double total = 0;
        double cogsTotal = 0;
        double commTotal = 0;
        if (hasItems) {
            for (CartItemRow item : adapterData) {
                total += lineTotal(item);
                cogsTotal += lineCogsTotal(item);
                commTotal += lineCommTotal(item);
            }
        }
        updateTotals(total, cogsTotal, commTotal);
        if (hasItems && !adapter.isSelectionMode()) {
            checkoutButton.show();
        } else {
            checkoutButton.hide();
        }
    }

    /**
     * Copies each row except not-found products and "C" rows into group items. If none qualify,
     * nothing starts and no loading state is shown; otherwise task 3 adds them, with a
     * notification first for customers.
     */
    private void addCartToGroup(ProductGroup productGroup) {
        List<ProductGroupItem> groupItems = new ArrayList<>();
        List<CartItemRow> adapterData = adapter.getItems();
        if (CollectionUtils.hasItems(adapterData)) {
            for (CartItemRow item : adapterData) {
                if (!("***ProductNotFound***".equals(item.productId) || "C".equals(item.productId))) {
                    ProductGroupItem groupItem = new ProductGroupItem();
                    groupItem.setId(item.productId);
                    groupItem.setDescription(item.productDescription);
                    groupItem.setQuantity(item.quantity);
                    groupItem.setImageUrl(item.thumbnailUrl);
                    groupItem.setSellPackQty(item.sellPackQty);
                    groupItem.setDefaultUom(item.uom);
                    groupItems.add(groupItem);
                }
            }
        }
        if (CollectionUtils.hasItems(groupItems)) {
            if (UserSessionManager.isCustomer()) {
                OrderSubmitNotifier.notifyGroupAdd(productGroup.getName(), groupItems.size(), getContext());
            }
            getContentHost().showLoading();
            NovoTask addTask = ProductGroupManager.addItemsToGroup(groupItems, productGroup);
            getTaskManager().startTask(addTask, 3);
        }
    }

    /**
     * Opens the group picker modally; the chosen group comes back through onActivityResult.
     */
    private void startAddToGroup() {
        if (!hasItems) {
            return;
        }
        Intent selectGroupPage = IntentFactory.createModalIntent(getContext(), SelectGroupPage.class);
        startActivityForResult(selectGroupPage, 0);
    }

    /**
     * When offline the order is not sent; the user is taken back home instead. Online, the cart is
     * repriced with ship info required.
     */
    private void submitOrder() {
        if (UserSessionManager.isOffline()) {
            MainActivity main = getMainActivity();
            if (main != null) {
                main.getNavigator().goBackToHome();
            }
        } else {
            submitCart(true);
        }
    }

    /**
     * The "conf_clear" tag routes the YES answer back to onOptionSelected, which clears the cart.
     */
    private void confirmClearCart() {
        if (!hasItems) {
            return;
        }
        OptionDialog
                .showConfirmDialog(getFragmentManager(), -1, R.string.msg_clear_cart, "conf_clear")
                .setOnOptionSelectedListener(this);
    }

    /**
     * A null list clears the whole cart, an empty list starts nothing, and any other list removes
     * those ids. All of these run as task 2, without a loading state.
     */
    private void deleteItems(List<Long> itemIds) {
        NovoTask task = null;
        if (null == itemIds) {
            task = CartManager.clearCart();
        } else if (itemIds.size() > 0) {
            task = CartManager.removeItems(itemIds);
        }
        if (null != task) {
            getTaskManager().startTask(task, 2);
        }
    }

    /**
     * The tag "sel_basis:<position>" is parsed back in onListOptionSelected to find the row.
     * indexOf gives -1 when the current basis is not in the list.
     */
    private void onBasisEvent(ItemViewEvent<BaseListItemHolder> event) {
        CartItemRow row = adapter.getItem(event.getAdapterPosition());
        if (null == row) {
            return;
        }

        final String tag = String.format("%s:%d", "sel_basis", event.getAdapterPosition());
        final int selected = row.basisNames.indexOf(row.currentBasis);
        BasisSelectionDialog.show(getFragmentManager(), R.string.title_select_basis, row.basisNames, selected, tag, this);
    }

    /**
     * An unchanged formula starts no task; any change is sent with the current basis and costs as
     * task 4.
     */
    private void onFormulaEvent(ItemViewEvent<BaseListItemHolder> event) {
        CartItemRow row = adapter.getItem(event.getAdapterPosition());
        if (null == row) {
            return;
        }

        String formula = event.getSourceViewValue();
        if (formula.equals(row.currentFormula)) {
            return;
        }

        PriceOverride overrideInfo = buildPriceOverride(row);

        overrideInfo.setBasis(row.currentBasis);
        overrideInfo.setFormula(formula);
        overrideInfo.setCost(row.cogsCost);
        overrideInfo.setCogsCost(row.cogsCost);
        overrideInfo.setCommCost(row.commCost);

        NovoTask updateTask = CartManager.overridePrice(overrideInfo);
        getContentHost().showLoading();
        getTaskManager().startTask(updateTask, 4);
    }

    /**
     * Old and new values are compared after formatting to one decimal. For example, an entry of
     * 25.04 against a stored 25.0 both read "25.0", so no task starts. cogsGp selects which cost
     * is sent as the base cost and marks the cost type.
     */
    private void onGpEvent(ItemViewEvent<BaseListItemHolder> event, boolean cogsGp) {
        CartItemRow row = adapter.getItem(event.getAdapterPosition());
        if (null == row) {
            return;
        }

        String valueStr = event.getSourceViewValue();
        double gp = StringUtils.toDouble(valueStr);
        String formattedGp = NumberFormats.formatOneDecimal(gp);
        String oldFormattedGp = NumberFormats.formatOneDecimal(cogsGp ? row.cogsGp : row.commGp);

        if (formattedGp.equals(oldFormattedGp)) {
            return;
        }

        double cost = cogsGp ? row.cogsCost : row.commCost;

        PriceOverride overrideInfo = buildPriceOverride(row);
        overrideInfo.setGpOverride(gp);
        overrideInfo.setCost(cost);
        overrideInfo.setCogsCost(row.cogsCost);
        overrideInfo.setCommCost(row.commCost);
        overrideInfo.setCostTypeIsCOGS(cogsGp);

        NovoTask task = CartManager.overridePrice(overrideInfo);
        getContentHost().showLoading();
        getTaskManager().startTask(task, 4);
    }

    /**
     * An empty entry gives a null price, which always starts a task, so the override is cleared.
     */
    private void onPriceOverrideEvent(ItemViewEvent<BaseListItemHolder> event) {
        CartItemRow row = adapter.getItem(event.getAdapterPosition());
        if (null == row) {
            return;
        }

        String newVal = event.getSourceViewValue();
        Double newPrice = (!StringUtils.isNullOrEmpty(newVal)) ? StringUtils.toDouble(newVal) : null;

        // update when the value was cleared or differs from the current price
        if (null == newPrice || !newPrice.equals(row.price)) {
            PriceOverride overrideInfo = buildPriceOverride(row);
            overrideInfo.setPriceOverride(newPrice);
            overrideInfo.setCost(row.cogsCost);
            overrideInfo.setCogsCost(row.cogsCost);
            overrideInfo.setCommCost(row.commCost);
            NovoTask updateTask = CartManager.overridePrice(overrideInfo);
            getContentHost().showLoading();
            getTaskManager().startTask(updateTask, 4);
        }
    }

    /**
     * The flag is stored as the task's extra data so handleRepriceResult can decide whether ship
     * info must be filled. The task always runs as task 1.
     */
    private void submitCart(boolean requireShipInfo) {
        getContentHost().showLoading();
        NovoTask task = CartManager.refresh(requireShipInfo);
        task.setExtraData(requireShipInfo);
        getTaskManager().startTask(task, 1);
    }

    /**
     * Uses the item id from the event rather than an adapter lookup, and sends the parsed quantity
     * without comparing it to the current value.
     */
    private void onQuantityEvent(ItemViewEvent<BaseListItemHolder> event) {
        NovoTask task = CartManager.updateQuantity(
                event.getItemId(),
                StringUtils.toInt(event.getSourceViewValue())
        );
        getContentHost().showLoading();
        getTaskManager().startTask(task, 4);
    }

    /**
     * Opens the comment page for one cart line, passing its id, description and current comment.
     */
    private void showCartItemInfo(ItemViewEvent<BaseListItemHolder> event) {
        CartItemRow row = adapter.getItem(event.getAdapterPosition());
        if (null == row) {
            return;
        }
        ItemCommentFragment dlg = new ItemCommentFragment();
        dlg.setCartItemComment(row.id, row.productDescription, row.comment);
        getNavigator().pushPageFromCurrent(dlg);
    }

    /**
     * Fills the fields shared by every price override: the line, product, ship-to customer, home
     * branch and quantity. The branch is "" when no user is signed in, and callers add the
     * specific override values.
     */
    private PriceOverride buildPriceOverride(CartItemRow row) {
        String custId = UserSessionManager.getShipToId();
        User cu = UserSessionManager.getUser();
        String branchId = (cu != null) ? cu.getHomeBranch() : "";
        PriceOverride overrideInfo = new PriceOverride();
        overrideInfo.setCartItemId(row.id);
        overrideInfo.setProductId(row.productId);
        overrideInfo.setCustomerId(custId);
        overrideInfo.setBranchId(branchId);
        overrideInfo.setQuantity(row.quantity);

        return overrideInfo;
    }

    /**
     * Same formula as lineTotal, with the unit COGS cost in place of the unit price.
     */
    private double lineCogsTotal(CartItemRow row) {
        double quantity = row.quantity * row.uomQty;
        double grossCogsTotal = quantity * row.unitCogsCost;

        return Math.round((grossCogsTotal * 100)) / 100.0;
    }

    /**
     * Same formula as lineTotal, with the unit commission cost in place of the unit price.
     */
    private double lineCommTotal(CartItemRow row) {
        double quantity = row.quantity * row.uomQty;
        double grossCommTotal = quantity * row.unitCommCost;

        return Math.round((grossCommTotal * 100)) / 100.0;
    }

    /**
     * The number of units is quantity times uomQty, and the gross amount is rounded to cents with
     * Math.round. For example, 3 × 1 units at 2.499 gives 7.497, then 749.7, rounded to 750, which
     * is 7.50.
     */
    private double lineTotal(CartItemRow row) {
        double quantity = row.quantity * row.uomQty;
        double grossTotal = quantity * row.unitPrice;

        return Math.round((grossTotal * 100)) / 100.0;
    }

    /**
     * Only the first character of the user's rule counts; a missing user or an empty rule gives
     * 'N', which skips the pack check.
     */
    private char getSellPackRule() {
        User user = UserSessionManager.getUser();
        String sellPackRuleStr = (user != null) ? user.getSellPackRule() : null;
        char sellPackRule =
                StringUtils.isNullOrEmpty(sellPackRuleStr) ? 'N' : sellPackRuleStr.charAt(0);

        return sellPackRule;
    }

    @Override
    public void onItemViewEvent(ItemViewEvent<BaseListItemHolder> event) {

        // dispatch on the kind of item view event
        int id = event.getEventId();
        // Ids 17 and 18 share onGpEvent, with true selecting COGS and false commission; any id not
        // listed is ignored.
        switch (id) {
            case 11:
                showCartItemInfo(event);
                break;
            case 20:
                onFormulaEvent(event);
                break;
            case 19:
                onBasisEvent(event);
                break;
            case 17:
                onGpEvent(event, true);
                break;
            case 18:
                onGpEvent(event, false);
                break;
            case 6:
                onPriceOverrideEvent(event);
                break;
            case 3:
                onQuantityEvent(event);
                break;
        }

    }

    @Override
    public void onItemClick(BaseListItemHolder holder) {

        int position = holder.getAdapterPosition();
        CartItemRow cartItem = adapter.getItem(position);
        if (null == cartItem) {
            return;
        }

        // Clicking a row that is already selected toggles its expanded state and persists it with
        // task 5, whose result reloads the list.
        boolean expandModifier = adapter.isSelected(position);
        if (expandModifier) {
            cartItem.expanded = !cartItem.expanded;
            adapter.clearSelectedItems();
            NovoTask expandTask = CartManager.updateExpanded(cartItem);
            getTaskManager().startTask(expandTask, 5);
        } else if ("C".equals(cartItem.productId)) {
            ItemCommentFragment dlg = new ItemCommentFragment();
            dlg.setCartComment(cartItem.id, cartItem.comment);
            getNavigator().pushPageFromCurrent(dlg);
        } else if (!"***ProductNotFound***".equals(cartItem.productId)) {
            ProductDetailPage.CartItemInfo cartInfo = new ProductDetailPage.CartItemInfo();
            cartInfo.lineId = cartItem.id;
            cartInfo.quantity = cartItem.quantity;
            cartInfo.uom = cartItem.uom;
            // A row with a parent id opens its product page read-only.
            cartInfo.readOnly = cartItem.parentId != null;
            ProductDetailPage detailsPage = new ProductDetailPage();
            detailsPage.setProductArgs(cartItem.productId, null, cartInfo);
            detailsPage.setOrigin(ProductDetailPage.Origin.Cart);
            getNavigator().pushPageFromCurrent(detailsPage);
        }
    }

    /**
     * Only the delete item is handled: the ids of the selected positions are collected, skipping
     * positions with no row, and removed through task 2.
     */
    @Override
    public boolean onMutliSelectMenuItemSelected(@IdRes int menuItemId, List<Integer> selectedItems) {
        boolean handled;

        switch (menuItemId) {
            case R.id.menu_delete:
                List<Long> idList = new ArrayList<>();
                for (int position : selectedItems) {
                    CartItemRow item = adapter.getItem(position);
                    if (null == item) {
                        continue;
                    }
                    idList.add(Long.valueOf(item.id));
                }
                deleteItems(idList);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onMultiSelectMenuUpdate(MultiSelectMenu.Updates menuUpdates, List<Integer> selectedItems) {
        // In selection mode with nothing selected, the menu stays open titled done and delete is
        // disabled.
        if (adapter.isSelectionMode() && selectedItems.size() == 0) {
            menuUpdates.setDismissMenu(false);
            menuUpdates.setMenuTitle(R.string.done);
            menuUpdates.setMenuItemEnabled(R.id.menu_delete, false);
        } else {
            menuUpdates.setMenuItemEnabled(R.id.menu_delete, true);
        }
    }

    @Override
    public void onMultiSelectMenuDismissed() {
        exitSelectionMode();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflateViewWithContentHost(inflater, container, R.layout.page_cart, R.id.content_host);

        // The saved view is restored before the adapter is built, so the adapter starts in the
        // view layout it had before.
        if (null != savedInstanceState) {
            selectedView = savedInstanceState.getParcelable("sel_view");
        }

        OrderView.ViewType viewType = selectedView == null ? OrderView.ViewType.ExtPrc : selectedView.getViewType();
        adapter = new CartAdapter(getContext(), viewType, getPresenter(), savedInstanceState);
        adapter.setMultiSelectMenu(R.menu.delete_item_context, this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemViewEventListener(this);

        Recyclers.styleAsList(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        checkoutButton.setOnClickListener(this);
        // Runs after the adapter exists and may choose the default view when none was restored.
        updateViewSelector();
        getContentHost().setContentSource(adapter);

        return root;
    }

    @Override
    protected void configureToolbar(ToolbarConfig toolbarConfig) {
        toolbarConfig.setTitle(R.string.title_my_cart);
        toolbarConfig.setMenu(R.menu.cart);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // without saved state the cart is repriced once the first load finishes
        firstLoad = (null == savedInstanceState);

        // leave room below the list for the checkout button
        int padDp = 64;
        int padPx = UIUtils.dpToPixels(padDp, getActivity());
        recyclerView.setPadding(0, 0, 0, padPx);
        // The loader starts after firstLoad is set, because onLoadFinished reads that flag.
        getLoaderManager().initLoader(0, null, this);
        // Registers this page for onTaskFinished, so results of tasks started by it are delivered
        // here.
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void runCommand(NavigationRequest request) {
        // Any selection is dropped before navigation proceeds.
        if (null != adapter) {
            adapter.clearSelectedItems();
        }
        request.proceed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the group picker is started for a result here, so the request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            ProductGroup productGroup = data.getParcelableExtra("selected_group");
            if (null != productGroup) {
                addCartToGroup(productGroup);
            }
        }
    }

    @Override
    public void onOrderViewSelected(OrderView view) {
        selectedView = view;
        String selectedViewText = (view != null) ? view.getViewName() : null;
        changeViewButton.setText(selectedViewText);
        adapter.setViewType(selectedView.getViewType());
    }

    @Override
    public void onClick(View v) {

        // The change-view and total buttons get this listener only when the view selector is
        // shown, so their cases fire only then.
        switch (v.getId()) {
            case R.id.checkout_btn:
                checkout(false);
                break;
            case R.id.change_view_btn:
                showViewPicker();
                break;
            case R.id.cart_total_btn:
                showPriceBreakdown();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        switch (id) {
            case R.id.menu_add_to_group:
                startAddToGroup();
                break;
            case R.id.menu_clear_cart:
                confirmClearCart();
                break;
            case R.id.menu_edit:
                enterSelectionMode();
                break;
            // Save and restore run as tasks 6 and 7; their results are shown by
            // handleSavedCartResult.
            case R.id.menu_save_cart:
                getContentHost().showLoading();
                getTaskManager().startTask(CartManager.uploadSavedCart(), 6);
                break;
            case R.id.menu_restore_cart:
                getContentHost().showLoading();
                getTaskManager().startTask(CartManager.fetchSavedCart(), 7);
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem addToGroupMenuItem = menu.findItem(R.id.menu_add_to_group);
        if (null != addToGroupMenuItem) {
            // Adding to a group is hidden when product groups are view-only.
            addToGroupMenuItem.setVisible(ProductGroupManager.getViewOnlyStatus() != GroupViewOnlyStatus.ViewOnly);
        }
    }

    @Override
    public void onListOptionSelected(String tag, int option) {

        // Only tags built by onBasisEvent are handled, and a tag without exactly one colon is
        // ignored.
        if (tag.startsWith("sel_basis")) {
            String parts[] = tag.split(":");
            if (2 == parts.length) {
                int position = StringUtils.toInt(parts[1]);
                applyBasisSelection(position, option);
            }
        }
    }

    @Override
    public void onOptionSelected(OptionDialog dialog, String tag, OptionDialog.OptionKind optionKind) {
        // A confirmed clear first notifies analytics for customers with the row count and last
        // total, then clears the whole cart.
        if (tag.equals("conf_clear") && optionKind == OptionDialog.OptionKind.YES) {
            if (UserSessionManager.isCustomer()) {
                OrderSubmitNotifier.notifyCartCleared(adapter.getItemCount(), total, getContext());
            }
            deleteItems(null);
        } else if (tag.equals("cont_co") && optionKind == OptionDialog.OptionKind.CONTINUE) {
            checkout(true);
        }
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        // Task 5 (expand toggle) reloads the rows as an update does, so a kit's children show.
        switch (taskId) {
            case 1:
                handleRepriceResult(result);
                break;
            // Deletes (task 2) and edits (tasks 4 and 5) share handleUpdateResult.
            case 2:
                handleUpdateResult(result);
                break;
            case 4:
            case 5:
                handleUpdateResult(result);
                break;
            case 3:
                handleAddToGroupResult(result);
                break;
            case 6:
                handleSavedCartResult(result, R.string.toast_cart_saved);
                break;
            case 7:
                handleSavedCartResult(result, R.string.toast_cart_restored);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected view and the adapter's own state are kept for onCreateView to restore.
        if (null != selectedView) {
            outState.putParcelable("sel_view", selectedView);
        }
        if (null != adapter) {
            adapter.saveInstanceState(outState);
        }
    }

    @NonNull
    @Override
    public Loader<List<CartItemRow>> onCreateLoader(int id, @Nullable Bundle args) {
        // Each start or restart of loader 0 builds a fresh cart loader.
        return CartManager.createLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<CartItemRow>> loader, List<CartItemRow> data) {
        refreshCart(data);

        // when we're initially loading the cart, immediately request a reprice
        if (firstLoad) {
            // The flag is cleared before submitting, so the reload after the reprice does not
            // start another reprice.
            firstLoad = false;
            submitCart(false);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<CartItemRow>> loader) {
        // Passing null empties the adapter and resets the totals to 0.
        refreshCart(null);
    }

    private void updateViewSelector() {
        // Only non-customers get order views. The user's list is copied so that inserting the
        // default view leaves the user's own list unchanged.
        if (!UserSessionManager.isCustomer()) {
            User user = UserSessionManager.getUser();
            boolean hasViews = CollectionUtils.hasItems(user.getOrderViews());
            if (hasViews) {
                orderViews = new ArrayList<>(user.getOrderViews());

                // the default order view should always be the first item
                orderViews.add(0, OrderView.defaultView());

                // select the first view by default
                if (null == selectedView) {
                    selectedView = orderViews.get(0);
                }
            }
        }

        // customers never see the view selection
        boolean showViewSelection = shouldShowCartTotal();
        if (showViewSelection) {
            headingWithViews.setVisibility(View.VISIBLE);
            headingWithoutViews.setVisibility(View.GONE);
            String viewName = selectedView.getViewName();
            changeViewButton.setText(viewName);
            changeViewButton.setOnClickListener(this);
            cartTotalButton.setOnClickListener(this);
        } else {
            headingWithViews.setVisibility(View.GONE);
            headingWithoutViews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires a non-customer user, at least one order view and pricing not hidden; the same test
     * picks the heading and where the total is written.
     */
    private boolean shouldShowCartTotal() {
        return (!UserSessionManager.isCustomer() && CollectionUtils.hasItems(orderViews) &&
                !SettingsStore.loadSettings(getActivity()).isHidePricing());
    }

    private boolean validateSellPackQuantities() {
        // 'N' skips the check, 'F' blocks broken packs, any other rule only warns
        char sellPackRule = getSellPackRule();
        if (sellPackRule == 'N') return true;

        // Every row in the adapter is checked, whether or not it is selected.
        List<CartItemRow> items = adapter.getItems();
        CartItemRow item = null;
        if (CollectionUtils.hasItems(items)) {
            for (CartItemRow cur : items) {
                // A row breaks its pack when its total units are not a multiple of the pack size.
                // For example, quantity 5 × uomQty 1 with sellPackQty 2 leaves 1, so that row is
                // flagged and the search stops at the first such row.
                if (cur.quantity * cur.uomQty % cur.sellPackQty != 0) {
                    item = cur;
                    break;
                }
            }
        }
        if (null == item) return true;

        // The flagged row is scrolled into view before the dialog opens. Returning false holds
        // checkout; only the warning's continue answer resumes it.
        scrollToItem(item);
        if (sellPackRule == 'F') {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_broken_pkqty_force);
        } else {
            OptionDialog
                    .showContinueDialog(getFragmentManager(), -1, R.string.msg_broken_pkqty_warn, "cont_co")
                    .setOnOptionSelectedListener(this);
        }

        return false;
    }
}
