/*
 * Keeps a quick pad of products in ProductCart and lists them with a quantity picker on each row.
 * The whole pad can then be submitted to the cart in one task. Products are added by typing a
 * query or scanning a barcode: runSearch starts a search task, and onSearchFinished reports no
 * results, adds a single hit straight to ProductCart, or opens QuickPadSearchPage when there are
 * several. The search and submit tasks both come back through onTaskFinished, told apart by task
 * id. ProductCart is the shared state, and each change this page makes to it is followed by
 * refreshAdapter, which reloads the adapter from ProductCart.getItems().
 */
package com.welviro.oetouch.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.list.ItemAdapter;
import analytics.OrderSubmitNotifier;
import barcode.BarcodeResult;
import dialogs.QtyPickerDialog;
import app.util.AllCapsFilter;
import app.ui.ProductHolder;
import image.cache.ImageDisplayer;
import app.navigation.NavigationRequest;
import toolbar.ToolbarConfig;

import com.welviro.oetouch.managers.ProductCart;
import com.welviro.oetouch.managers.ProductManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.oetouch.ui.views.QtyPickerView;
import com.welviro.sdk.model.PagingInfo;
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

public class QuickPadListPage extends ApplicationPage
    implements View.OnClickListener, AdapterView.OnItemClickListener,
    CheckableActionListView.OnCheckableActionListener, TextView.OnEditorActionListener,
    ItemAdapter.ViewBinder<ProductCart.CartItem>, OptionDialog.OptionSelectedListener,
    QtyPickerDialog.Listener, TaskManager.TaskManagerCallbacks {

  /**
   * These ids are the keys onTaskFinished switches on, so the two values must differ.
   */
  private static final int TASK_ID_ADD_ALL_TO_CART = 1;
  private static final int TASK_ID_SEARCH_PRODUCTS = 2;

  /**
   * Request code matched in onActivityResult when the barcode scanner returns.
   */
  private static final int REQUEST_BARCODE_CAPTURE = 1;

  /**
   * Tag of the clear confirmation dialog, checked in onOptionSelected.
   */
  private static final String CONFIRMATION_CLEAR_QUICKPAD = "CONF_CLEAR";

  /**
   * Pixel size of row thumbnails, set in onCreateView and handed to each ItemHolder.
   */
  private int thumbnailSize;

  private ItemAdapter<ProductCart.CartItem> adapter;
  /**
   * One callbacks instance is shared by every row's picker and by the picker dialog through
   * getQtyPickerCallbacks.
   */
  private QtyPickerView.QtyPickerViewCallbacks qtyCallbacks;

  @UIOutlet(R.id.search_text_input) private EditText searchInput;
  @UIOutlet(R.id.scan_button) private ImageButton scanButton;
  @UIOutlet(R.id.list_view) private CheckableActionListView resultsList;

  private void addAllToCart() {
    // Check all the items and make sure they have a non-zero quantity.
    int count = adapter.getCount();
    // The index stays -1 unless a zero quantity turns up; the loop stops at the first one, so
    // quantities 3, 0, 0 scroll the list to position 1.
    int index = -1;
    for (int i = 0; i < count; ++i) {
      ProductCart.CartItem cartItem = adapter.getItem(i);
      if (cartItem.quantity == 0) {
        index = i;
        break;
      }
    }

    if (index >= 0) {
      resultsList.smoothScrollToPosition(index);
      OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.quickpad_zero_qtys);
    } else {
      // Build the add task and queue it up.
      NovoTask addTask = ProductCart.buildSubmitTask();
      getTaskManager().startTask(addTask, TASK_ID_ADD_ALL_TO_CART);
    }
  }

  private void clearQuickPad() {
    ProductCart.clear();
    refreshAdapter();
  }

  private ItemAdapter<ProductCart.CartItem> createAdapter() {
    // The adapter starts with ProductCart's items; refreshAdapter later resets it from the same
    // source.
    return new ItemAdapter<>(getActivity(), R.layout.list_item_quickpad_item, ProductCart.getItems(), this);
  }

  /**
   * The cart item itself is stored as itemTag so picker callbacks can map a picker item back to
   * it; uomChoices is null when the product has no UOM table.
   */
  private QtyPickerView.QtyPickerItem buildQtyItem(ProductCart.CartItem cartItem) {
    QtyPickerView.QtyPickerItem qtyPickerItem = new QtyPickerView.QtyPickerItem();
    qtyPickerItem.itemTag = cartItem;
    qtyPickerItem.imageUrl = cartItem.product.getThumbnailURL();
    qtyPickerItem.description = cartItem.product.getDescription();
    qtyPickerItem.quantity = cartItem.quantity;
    qtyPickerItem.uom = cartItem.uom;
    qtyPickerItem.uomChoices = cartItem.product.getUomTable() != null ? cartItem.product.getUomTable().getUoms() : null;
    return qtyPickerItem;
  }

  private void onAddToCartFinished(NovoTaskResult result) {
    if (result.succeeded()) {
      // The count must be read before clearQuickPad empties ProductCart, or the toast would report
      // zero items.
      int itemCount = ProductCart.size();
      clearQuickPad();
      String msg = getResources().getQuantityString(R.plurals.toast_added_to_cart, itemCount,
          itemCount);
      showToastText(msg);
    } else {
      OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_add_qp_error,
          result.getError());
    }
  }

  private void applyBarcodeResult(Intent intent) {
    // Read the barcode object, which contains the barcode text.
    final BarcodeResult barcodeResult = BarcodeResult.fromIntent(intent);
    // A missing result or empty text ends quietly; otherwise the scanned text is placed in the
    // input and searched as if typed.
    if (barcodeResult == null) {
      return;
    }
    String barcodeText = barcodeResult.getText();
    if (StringUtils.isNullOrEmpty(barcodeText)) {
      return;
    }
    searchInput.setText(barcodeText);
    runSearch();
  }

  private void onSearchFinished(NovoTaskResult result) {
    if (!result.succeeded()) {
      // On failure, the failed-loading state replaces the loading state that runSearch showed.
      getContentHost().setContentLoadingFailed(R.string.title_prod_search_error);
      return;
    }

    // Show the list and get the results.
    getContentHost().showContent();
    // A null product list leaves the content showing with no message and skips analytics.
    Product.ProductList products = (Product.ProductList) result.getValue();
    if (products == null) {
      return;
    }

    // Notify the analytics engine
    logSearchAnalytics(products);

    List<Product> items = products.getProducts();

    // If there aren't any products then notify the user.
    if (!CollectionUtils.hasItems(items)) {
      OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.no_products_found);
    } else if (items.size() == 1) {
      // If we only have one result, then add this directly to the cart.
      Product product = items.get(0);
      ProductCart.addProduct(product);
      refreshAdapter();
      // The toast counts every item in the quick pad after the add, not just the one added; with 4
      // items already present it reports 5.
      int count = ProductCart.size();
      String msg = getResources().getQuantityString(R.plurals.toast_qp_items_added, count, count);
      showToastText(msg);
    } else {
      // Start the QuickPad search page
      QuickPadSearchPage searchPage = new QuickPadSearchPage();
      // The search page gets the query text and the results already fetched.
      searchPage.setSearchState(searchInput.getText().toString(), products);

      // Navigate to the page.
      getNavigator().pushPageFromCurrent(searchPage);
    }
  }

  private void refreshAdapter() {
    adapter.setItems(ProductCart.getItems());
  }

  private void runSearch() {
    String query = searchInput.getText().toString();
    // An empty query returns before the loading state is shown, so the screen does not change.
    if (StringUtils.isNullOrEmpty(query)) {
      return;
    }

    // Show the loading message.
    getContentHost().showLoading();

    // Default the sort type.
    ProductManager.ProductSortOrder sortOrder = ProductManager.ProductSortOrder.Description;
    // The description order is replaced only when there is a user and that user has a default
    // sort.
    User user = UserSessionManager.getUser();
    if (user != null) {
      ProductManager.ProductSortOrder defSort = user.getDefaultProductSort();
      if (defSort != null) {
        sortOrder = defSort;
      }
    }

    // Execute the search task.
    NovoTask task = ProductManager.searchProducts(query, null, sortOrder, null);
    task.setExtraData(query); // Store the query string
    getTaskManager().startTask(task, TASK_ID_SEARCH_PRODUCTS);
  }

  private void logSearchAnalytics(Product.ProductList results) {
    int itemCount;
    // Paging info's total wins over the size of the returned page; 20 products returned out of 143
    // reports 143.
    PagingInfo pagingInfo = results.getPagingInfo();
    if (pagingInfo == null) {
      itemCount = results.getProducts().size();
    } else {
      itemCount = pagingInfo.getTotalItems();
    }
    // The logged query is read from the input field when the results arrive.
    String searchQuery = searchInput.getText().toString();
    OrderSubmitNotifier.notifySearch(searchQuery, "Products", itemCount, getContext());
  }

  @Override protected void configureToolbar(ToolbarConfig config) {
    config.setTitle(R.string.title_quickpad);
    config.setMenu(R.menu.quickpad_list);
  }

  @Override public void runCommand(NavigationRequest request) {
    // Make sure the search input loses focus.
    UIUtils.clearFocusIfActive(getContext(), searchInput);
    // Focus is cleared before the navigation request is allowed to proceed.
    request.proceed();
  }

  @Override public boolean handleAction(String action) {

    // Drop the input focus and search for the action text.
    UIUtils.clearFocus(searchInput, getActivity());
    // The action text replaces the current query, and the search runs at once; returning true
    // marks the action as handled.
    searchInput.setText(action);

    runSearch();

    return true;
  }

  @Override public void onOptionSelected(
      OptionDialog dialog, String tag, OptionDialog.OptionKind optionKind) {
    //noinspection StatementWithEmptyBody
    switch (tag) {
      case CONFIRMATION_CLEAR_QUICKPAD:
        // Only a YES on the clear confirmation empties the pad; other tags and answers do nothing.
        if (optionKind == OptionDialog.OptionKind.YES) {
          clearQuickPad();
        }
        break;

      default:
        break;
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registering here is what routes finished tasks into onTaskFinished.
    getTaskManager().initManagerCallbacks(this);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are dropped before the request code is checked.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    switch (requestCode) {
      case REQUEST_BARCODE_CAPTURE:
        applyBarcodeResult(data);
        break;

      default:
        break;
    }
  }

  @Override
  public boolean onCheckableActionClick(@MenuRes int aMenuItemId, List<Integer> selectedItems) {
    // Only the delete action is handled; any other menu id returns false.
    if (aMenuItemId != R.id.menu_delete) {
      return false;
    }

    // Build a list of the cart items to be removed.
    List<ProductCart.CartItem> cartItems = new ArrayList<>();
    for (Integer itemIndex : selectedItems) {
      // Positions are turned into cart items before anything is removed, since removing items
      // would shift the positions.
      cartItems.add((ProductCart.CartItem) resultsList.getItemAtPosition(itemIndex));
    }

    if (CollectionUtils.hasItems(cartItems)) {
      ProductCart.removeItems(cartItems);
    }
    // The adapter is reloaded even when the selection produced no items.
    refreshAdapter();

    return true;
  }

  @Override public void onCheckableActionsDismissed() {
  }

  @Override public boolean onPrepareCheckableAction(Menu cabMenu, List<Integer> selectedItems) {
    return false;
  }

  @Override public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.scan_button) {
      // The scanner's result returns through onActivityResult under REQUEST_BARCODE_CAPTURE.
      final Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
      startActivityForResult(intent, REQUEST_BARCODE_CAPTURE);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the content.
    View view = inflateViewWithContentHost(inflater, container, R.layout.page_quickpad_list,
        R.id.content_host);

    // Listen for events.
    searchInput.setOnEditorActionListener(this);
    AllCapsFilter.applyAllCaps(getContext(), searchInput);

    adapter = createAdapter();

    resultsList.setAdapter(adapter);
    resultsList.setOnItemClickListener(this);
    resultsList.configureCheckableActions(R.menu.delete_item_context, this);

    scanButton.setOnClickListener(this);
    // This must exist before any row is bound, because each ItemHolder constructor hands it to its
    // picker.
    qtyCallbacks = new QtyPickerCallbacks();

    // 48 dp is converted to pixels once and passed to each row holder as its thumbnail size.
    thumbnailSize = UIUtils.dpToPixels(48, getActivity());

    // The content host uses the same adapter the list shows.
    getContentHost().setContentSource(adapter);

    return view;
  }

  @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    boolean done = false;
    // Only a search action runs the query; any other editor action returns false.
    if (UIUtils.isSearchAction(actionId, event)) {
      UIUtils.clearFocus(searchInput, getActivity());
      runSearch();
      done = true;
    }
    return done;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Rows with a negative id are ignored, as are positions with no item.
    if (id < 0) {
      return;
    }
    ProductCart.CartItem cartItem = (ProductCart.CartItem) adapterView.getItemAtPosition(position);
    if (cartItem == null) {
      return;
    }

    ProductDetailPage detailPage = new ProductDetailPage();
    // The detail page is opened by product id alone and marked as reached from the quick pad.
    detailPage.setProductArgs(cartItem.product.getProductId(), null, null);
    detailPage.setOrigin(ProductDetailPage.Origin.QuickPad);

    getNavigator().pushPageFromCurrent(detailPage);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int optionId = item.getItemId();
    switch (optionId) {
      case R.id.menu_add_to_cart:
        addAllToCart();
        return true;

      case R.id.menu_clear_quickpad:
        // The dialog only asks; clearing happens later in onOptionSelected, when YES comes back
        // with this tag.
        OptionDialog.showConfirmDialog(getFragmentManager(), -1, R.string.msg_clear_quickpad,
            CONFIRMATION_CLEAR_QUICKPAD).setOnOptionSelectedListener(this);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Reloading on resume picks up changes made to ProductCart while this page was not in front.
    refreshAdapter();
  }

  @Override public void onTaskFinished(int taskId, NovoTaskResult result) {
    //noinspection StatementWithEmptyBody
    switch (taskId) {
      case TASK_ID_ADD_ALL_TO_CART:
        onAddToCartFinished(result);
        break;

      case TASK_ID_SEARCH_PRODUCTS:
        onSearchFinished(result);
        break;

      default:
        break;
    }
  }

  //// QtyPickerDialog.Listener interface - start. ////////////////

  @Override public QtyPickerView.QtyPickerViewCallbacks getQtyPickerCallbacks() {
    return qtyCallbacks;
  }

  //// QtyPickerDialog.Listener interface - end. ////////////////

  //// ItemAdapter.ViewBinder<ProductCart.CartItem> interface - start. ////////////////

  @Override public void bindView(View view, ProductCart.CartItem cartItem, boolean firstOfSection) {
    // Reuse the tag
    ItemHolder viewTag = (ItemHolder) view.getTag();
    // A holder is built once per row view and kept in its tag, so reused views skip the outlet
    // lookup.
    if (viewTag == null) {
      viewTag = new ItemHolder(view, getPresenter(), thumbnailSize);
      view.setTag(viewTag);
    }

    viewTag.bind(cartItem);
  }

  //// ItemAdapter.ViewBinder<ProductCart.CartItem> interface - end. ////////////////

  private class ItemHolder extends ProductHolder {

    @UIOutlet(R.id.qty_picker) public QtyPickerView qtyPicker;
    @UIOutlet(R.id.case_qty_view) public TextView caseQtyView;

    public ItemHolder(View itemView, ImageDisplayer imageDisplayer, int thumbnailSize) {
      super(itemView, imageDisplayer, thumbnailSize);

      // Configure the quantity picker
      qtyPicker.setCallbacks(qtyCallbacks);
    }

    @SuppressLint("DefaultLocale") private void bindUomTable(ProductUOMTable uomTable) {
      // The case quantity line shows only with more than one UOM; EA with 1 and CS with 12 produce
      // "EA (1)  CS (12)" inside the label, while zero or one UOM hides the view.
      List<ProductUOMTable.UOM> uoms = (uomTable == null ? null : uomTable.getUoms());
      int uomCount = CollectionUtils.itemCount(uoms);
      if (uomCount > 1) {
        List<String> uomItems = new ArrayList<>();

        // Build the case quantity text
        for (ProductUOMTable.UOM uom : uoms) {
          String uomString = String.format("%s (%d)", uom.getUom(), uom.getQuantity());
          uomItems.add(uomString);
        }
        caseQtyView.setVisibility(View.VISIBLE);
        Resources res = context.getResources();
        String msg = res.getString(R.string.case_qty_label, StringUtils.makeString(uomItems, "  "));
        caseQtyView.setText(msg);
      } else {
        caseQtyView.setVisibility(View.GONE);
      }
    }

    public void bind(ProductCart.CartItem cartItem) {
      bindImage(cartItem.product.getThumbnailURL());
      bindDescription(cartItem.product.getDescription());
      bindUnitPrice(cartItem.product);
      bindProductAvailability(cartItem.product);
      bindShipAvailability(cartItem.product);
      bindPartNumber(cartItem.product.getCustomerPartNumber());
      bindUomTable(cartItem.product.getUomTable());

      // The picker item is rebuilt on each bind, so it reflects the cart item's current quantity
      // and UOM.
      qtyPicker.setItem(buildQtyItem(cartItem));
    }
  }

  /**
   * Implementation of the quantity picker callbacks.
   */
  private class QtyPickerCallbacks implements QtyPickerView.QtyPickerViewCallbacks {
    @Override public QtyPickerView.QtyPickerItem getNextitem(QtyPickerView.QtyPickerItem anItem) {
      ProductCart.CartItem cartItem = (ProductCart.CartItem) anItem.itemTag;
      QtyPickerView.QtyPickerItem result = null;

      // The neighbour is found by locating the current cart item in the adapter.
      int index = adapter.indexOfItem(cartItem);

      ++index;
      int itemCount = adapter.getCount();
      // Past the last row the result stays null, which tells the picker there is no next item.
      if (index < itemCount) {
        cartItem = adapter.getItem(index);
        result = buildQtyItem(cartItem);
      }

      return result;
    }

    @Override
    public QtyPickerView.QtyPickerItem getPreviousItem(QtyPickerView.QtyPickerItem anItem) {
      ProductCart.CartItem cartItem = (ProductCart.CartItem) anItem.itemTag;
      QtyPickerView.QtyPickerItem result = null;

      int index = adapter.indexOfItem(cartItem);

      --index;
      // Before the first row the result stays null, meaning there is no previous item.
      if (index >= 0) {
        cartItem = adapter.getItem(index);
        result = buildQtyItem(cartItem);
      }

      return result;
    }

    @Override
    public void onQtyChanged(QtyPickerView.QtyPickerItem pickerItem, boolean committed) {
      ProductCart.CartItem cartItem = (ProductCart.CartItem) pickerItem.itemTag;
      // Every change, committed or not, writes the quantity and UOM to ProductCart by item id and
      // then reloads the adapter.
      ProductCart.updateItem(cartItem.id, pickerItem.quantity, pickerItem.uom);
      refreshAdapter();
    }

    @Override public void showQtyPickerDialog(QtyPickerView.QtyPickerItem anItem) {
      // The page is passed as the dialog's listener, so the dialog gets these same callbacks
      // through getQtyPickerCallbacks.
      QtyPickerDialog.show(getFragmentManager(), anItem, "QTY_PICKER_DLG", QuickPadListPage.this);
    }
  }
}
