/*
 * Shows one product's details in a scrolling list with quantity and unit controls, and lets the
 * user add it to the cart, update an existing cart line, pass it to an order being edited, or add
 * it to a product group. Callers set the product id, optional UPC and cart line through
 * setProductArgs, plus origin and scan flag, before the page is created; onCreate restores them
 * after re-creation. onActivityCreated starts the product loader, whose result flows through
 * bindProduct into the controls and into ProductDetailAdapter, whose row ids drive onItemClick.
 * Cart, group and branch requests run as tasks and return through onTaskFinished to one handler
 * each.
 */
package com.welviro.oetouch.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.ProductGroupManager;
import com.welviro.oetouch.managers.ProductManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.BranchAvail;
import com.welviro.oetouch.model.GroupViewOnlyStatus;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.model.ProductGroupItem;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductPrice;
import com.welviro.oetouch.model.ProductSpecifications;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.RelatedProduct;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
import com.welviro.oetouch.ui.views.TextBubble;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ResourceErrorException;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonParcelable;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ui.list.ItemAdapter;
import analytics.OrderSubmitNotifier;
import app.data.BranchAvailLoader;
import app.data.SettingsStore;
import app.dialogs.QtyBreakDialog;
import app.ui.OutletHolder;
import app.ui.ProductDetailHolder;
import app.ui.TwoLineHolder;
import intents.IntentFactory;
import app.orderedit.OrderEditState;
import app.screens.BranchAvailFragment;
import app.screens.ProductDetailFragment;
import app.screens.ProductImageFragment;
import app.screens.SelectGroupPage;
import toolbar.ToolbarConfig;
import app.util.NumberFormats;
import app.util.ProductDisplay;

public class ProductDetailPage extends ApplicationPage

    implements AdapterView.OnItemClickListener, View.OnClickListener,
    LoaderManager.LoaderCallbacks<Product>, TaskManager.TaskManagerCallbacks
{

   // saved state key names
   private static final String KEY_PRODUCT_ID = "product_id";
   /**
    * The UPC is handed to ProductManager.loadProduct with the id but only loads when the id itself
    * is non-empty, so a UPC alone never starts a load.
    */
   private static final String KEY_PRODUCT_UPC = "product_upc";
   /**
    * Holds the cart line being edited, when there is one; its presence switches the page from
    * adding a new line to updating that line.
    */
   private static final String KEY_ITEM_INFO = "cart_item_info";
   /**
    * Saved as the enum constant's name rather than its label, so onCreate can turn it back with
    * Enum.valueOf.
    */
   private static final String KEY_ORIGIN = "origin";
   /**
    * Extra key under which the group picker returns its chosen ProductGroup in onActivityResult.
    */
   private static final String SELECTED_GROUP = "selected_group";

   // loader, task, request and row ids
   private static final int LOADER_ID_PRODUCT = 0;
   /**
    * Task ids are matched in onTaskFinished to route each finished task to its own result handler;
    * they only need to differ from one another.
    */
   private static final int TASK_CART_ADD = 1;
   private static final int TASK_GROUP_ADD = 2;
   private static final int TASK_BRANCH_AVAIL = 3;
   /**
    * Request code for the group picker; onActivityResult ignores any other code.
    */
   private static final int REQ_GROUP_SELECT = 1;
   /**
    * Row ids identify what a row shows, not where it sits: rebuildRows decides positions,
    * getItemId returns the id, and onItemClick and getView switch on it. For example the price row
    * has id 3 but is the third row, at position 2, and the list price row (id 5) comes before
    * availability (id 4) when present.
    */
   private static final int PRODUCT_IMAGE_ROW = 0;
   private static final int PRODUCT_INFO_ROW = 1;
   private static final int AVAIL_ROW = 4;
   private static final int PRICE_ROW = 3;
   private static final int LIST_PRICE = 5;
   private static final int TECH_INFO_ROW = 2;
   /**
    * Header row for a group of related products; tapping one expands or collapses that group.
    * Together with RELATED_TYPE it must stay distinct from the other row ids.
    */
   private static final int GROUP_ROW = 6;

   // list view types
   private static final int IMAGE_VIEW_TYPE = 0;
   /**
    * View types are returned by getItemViewType so the list only recycles a row's view into a row
    * of the same layout; getViewTypeCount must cover all of them, which is why it returns 6 for
    * these values 0 to 5.
    */
   private static final int SINGLE_LINE_VIEW_TYPE = 1;
   private static final int TWO_LINE_VIEW_TYPE = 2;
   private static final int INFO_VIEW_TYPE = 3;
   private static final int ICON_VIEW_TYPE = 4;
   private static final int RELATED_VIEW_TYPE = 5;

   // state
   private String productId;
   /**
    * Passed along to the product loader together with productId.
    */
   private String productUpc;
   /**
    * True only for a fresh page, so the product-opened notice in onLoadFinished is sent once;
    * onCreate clears it when restoring saved state so re-creation does not report again.
    */
   private boolean firstLoad;
   /**
    * Non-null when editing an existing cart line; bindProduct then prefills its quantity and unit
    * and addToCart updates rather than adds.
    */
   private CartItemInfo cartItemInfo;
   /**
    * May stay null when never set; OrderEdit changes the toolbar, the button label, hides related
    * products and sends adds to the order editor instead of the cart.
    */
   private Origin origin;
   /**
    * Only a page opened from a scan may offer the nonstock button when the product is not found;
    * see isNotFoundAllowed.
    */
   private boolean fromScan = false;

   /**
    * Created in onCreateView and also owns the currently loaded product, which most handlers read
    * through getProduct before acting.
    */
   private ProductDetailAdapter adapter;

   @UIOutlet(R.id.title_view) private TextView titleView;
   @UIOutlet(R.id.list_view) private ListView listView;
   @UIOutlet(R.id.add_nonstock_btn) private Button addNonstockButton;
   /**
    * Quantity entry; its text is parsed as an integer when adding to cart or group, and it accepts
    * a minus sign only when the user may take credit.
    */
   @UIOutlet(R.id.qty_field) public EditText qtyField;
   /**
    * Filled by bindProduct with the product's units of measure; addToCart requires a selected
    * unit.
    */
   @UIOutlet(R.id.uom_picker) public Spinner uomPicker;
   @UIOutlet(R.id.pack_qty_label) public TextView packQtyLabel;
   @UIOutlet(R.id.add_to_cart_button) public Button addToCartButton;
   @UIOutlet(R.id.add_to_group_button) public Button addToGroupButton;
   @UIOutlet(R.id.reminder_flag_button) public ImageButton reminderFlagButton;

   // active text bubble
   private TextBubble activeBubble;

   @Override
   public void onClick(View source)
   {
      // All four buttons share this listener, so the view id picks the action.
      switch (source.getId())
      {
         case R.id.reminder_flag_button:
            showReminderBubble();
            break;
         case R.id.add_nonstock_btn:
            addNonstockToCart();
            break;
         case R.id.add_to_cart_button:
            addToCart();
            break;
         case R.id.add_to_group_button:
            chooseGroup();
            break;
      }
   }

   private void addNonstockToCart()
   {
      // Navigates back before pushing the request page, so the request page is pushed from
      // whatever page is current after leaving this one.
      getNavigator().goBack();
      NonstockRequestFragment page = new NonstockRequestFragment();
      page.setup(NonstockRequestFragment.RequestAction.AddToCart, productId);
      getNavigator().pushPageFromCurrent(page);
   }

   // adds the displayed product to the selected group
   private void addToGroup(ProductGroup group)
   {
      // Nothing is added while no product is loaded, for example after a not-found result.
      Product product = adapter.getProduct();
      if (product == null) { return; }

      int quantity;
      // chooseGroup only checked that the text was non-empty, so text that is not an integer still
      // reaches here and is sent as a quantity of zero rather than stopping the add.
      try
      {
         String qtyStr = qtyField.getText().toString();
         quantity = Integer.parseInt(qtyStr);
      }
      catch (NumberFormatException nfe) { quantity = 0; }

      // The loading state stays up until onGroupAddResult shows content or the error.
      getContentHost().showLoading();

      ProductGroupItem item = new ProductGroupItem();
      item.setId(product.getProductId());
      item.setDescription(product.getDescription());
      item.setQuantity(quantity);
      item.setImageUrl(product.getThumbnailURL());

      // Without pack info the group item defaults to a sell pack of one.
      ProductPackInfo packInfo = product.getPackInfo();
      if (packInfo != null) { item.setSellPackQty(packInfo.getSellPackQty()); }
      else { item.setSellPackQty(1); }

      // Uses the product's default sales unit, falling back to "ea" when the table has none; a
      // missing table would fail here since getUomTable is not checked.
      ProductUOMTable.UOM uom =
         product.getUomTable().getDefaultUom(ProductUOMTable.DefaultType.Sales);
      if (uom != null) { item.setDefaultUom(uom.getUom()); }
      else { item.setDefaultUom("ea"); }

      // The result comes back through onTaskFinished as TASK_GROUP_ADD.
      getTaskManager().startTask(
         ProductGroupManager.addItemToGroup(item, group), TASK_GROUP_ADD);
   }

   /**
    * clear the focus from the qty field if it has focus
    */
   private void clearQtyFocus()
   {
      // Clearing focus first lets any pending edit finish before the quantity text is read.
      if (qtyField.hasFocus()) { UIUtils.clearFocus(qtyField, getActivity()); }
   }

   @Override
   public void onItemClick(AdapterView<?> list, View view, int position, long id)
   {
      // The item id is the row's type from getItemId, not its position, so the switch works on
      // what the row shows no matter how many optional rows came before it.
      int row = (int)id;
      switch (row)
      {
         // Related product rows need the position as well, since the id alone does not say which
         // product was tapped.
         case RELATED_TYPE:
            openRelatedProduct(position);
            break;
         // Tapping a group header flips that group's expanded flag and rebuilds the rows.
         case GROUP_ROW:
            adapter.toggleSection(position);
            break;
         case PRODUCT_IMAGE_ROW:
            showProductImage();
            break;
         case TECH_INFO_ROW:
            showSpecifications();
            break;
         case AVAIL_ROW:
            Product product = adapter.getProduct();
            if (product != null)
            {
               // A backordered product that does not need a call is handled by dialling the phone
               // number found in its availability text, if any; every other case asks the server
               // for branch availability.
               if (ProductDisplay.isBackordered(product) &&
                   !ProductDisplay.needsCall(product))
               {
                  // try and find phone
                  String phone = StringUtils.findPhoneNumber(
                     ProductDisplay.formatProductAvailability(product,
                                                              getActivity()));
                  if (phone != null) { dialPhone(phone); }
               }
               else { loadBranchAvailability(); }
            }
            break;
         case PRICE_ROW:
            // Pricing settings are read on each tap; while prices are hidden the row does nothing.
            if (!SettingsStore.loadSettings(getContext()).isHidePricing())
            {
               showQtyBreaks();
            }
            break;
      }
   }

   /**
    * Loads the branch availability for the displayed product.
    */
   private void loadBranchAvailability()
   {
      Product product = adapter.getProduct();
      if (product == null) { return; }

      // The loading state is cleared in onBranchResult, which runs for both success and failure.
      getContentHost().showLoading();
      NovoTask task =
         BranchAvailLoader.createBranchAvailTask(getContext(), product.getProductId());
      getTaskManager().startTask(task, TASK_BRANCH_AVAIL);
   }

   private void showQtyBreaks()
   {
      Product product = adapter.getProduct();
      if (product == null) { return; }

      // The dialog only opens when the product has at least one quantity break, matching the icon
      // that getView shows on the price row.
      if (CollectionUtils.hasItems(product.getQtyBreaks()))
      {
         QtyBreakDialog.show(getFragmentManager(),
                             product.getQtyBreaks(), "qty-breaks");
      }
   }

   private void openRelatedProduct(int idx)
   {
      // Guards against stale positions and against rows other than related products, since getItem
      // returns null outside the row range.
      ListRow row = (ListRow)adapter.getItem(idx);
      if (row == null || row.type != RELATED_TYPE) { return; }

      RelatedProduct rp = (RelatedProduct)row.payload;
      ProductDetailPage page = new ProductDetailPage();
      // Opens a fresh detail page with only the related product's id, no UPC and no cart line, and
      // marks it as opened from another product detail.
      page.setProductArgs(rp.getProductId(), null, null);
      page.setOrigin(ProductDetailPage.Origin.ProductDetail);
      getNavigator().pushPageFromCurrent(page);
   }

   private void showProductImage()
   {
      Product product = adapter.getProduct();
      if (product == null) { return; }

      ProductImageFragment page = new ProductImageFragment();
      // Passes both id and full image URL so the image page can show the large image.
      page.setProductInfo(product.getProductId(), product.getImageURL());
      getNavigator().pushPageFromCurrent(page);

   }
   /**
    * Starts a call to the specified phone number.
    *
    * @param phone  the phone number
    */
   private void dialPhone(String phone)
   {
      Activity act = getActivity();
      Intent dial = IntentFactory.createDialIntent(act, phone);
      // The dial intent is only started when both an activity is attached and the factory produced
      // an intent.
      if (act != null && dial != null) { act.startActivity(dial); }
   }

   private void onGroupAddResult(NovoTaskResult result)
   {
      // Success returns the page to its content and confirms with a toast; failure replaces the
      // content with an error state titled for the group add.
      if (result.succeeded())
      {
         getContentHost().showContent();
         showToastResource(R.string.toast_prod_added_to_grp);
      }
      else
      {
         getContentHost().setContentLoadingFailed(R.string.title_prod_to_group_err);
      }
   }

   private void onBranchResult(NovoTaskResult result)
   {
      // Content is restored first so the loading spinner from loadBranchAvailability never
      // lingers, whatever the outcome.
      getContentHost().showContent();

      // A server error with status 500 is not treated as a failure, so the code goes on to read
      // the value as on success and, when it holds no branches, shows the plain availability
      // message instead of the branch error.
      boolean failure = result.failed();
      if (failure)
      {
         Exception exc = result.getError();
         if (exc instanceof ResourceErrorException)
         {
            ResourceErrorException rez = (ResourceErrorException)exc;
            if (rez.getError().getStatusCode() == 500)
            {
               failure = false;
            }
         }

         if (failure)
         {
            OptionDialog.showErrorMessage(
               getFragmentManager(), -1, R.string.msg_branches_error);
            return;
         }
      }

      // An empty or missing branch list falls back to a message built from the product's own
      // availability text; otherwise the branch page is pushed and loads the branches itself from
      // the product id.
      BranchAvail.BranchAvailList list = (BranchAvail.BranchAvailList)result.getValue();
      Product product = adapter.getProduct();
      if (list == null || CollectionUtils.itemCount(list.getItems()) == 0)
      {
         // just show availability label
         String err = ProductDisplay.formatProductAvailability(product, getActivity());
         String message;
         // Backordered text is shown as is, while other text is prefixed with the availability
         // label and a space.
         if (ProductDisplay.isBackordered(product)) { message = err; }
         else { message = getResources().getString(R.string.avail_label) + " " + err; }

         OptionDialog.showErrorMessage(getFragmentManager(),
                                   -1, message);
      }
      else
      {
         BranchAvailFragment branchFrag = new BranchAvailFragment();
         branchFrag.setProductId(product.getProductId());
         getNavigator().pushPageFromCurrent(branchFrag);
      }
   }

   private void onCartAddResult(NovoTaskResult result)
   {
      // Both buttons were disabled by addToCart while the task ran, so they are re-enabled on
      // either outcome.
      if (result.succeeded())
      {
         addToCartButton.setEnabled(true);
         addToGroupButton.setEnabled(true);
         // The extra data is only set for updates of an existing cart line, so null here means a
         // new line was added.
         CartItemInfo info = (CartItemInfo)result.getExtraData();
         if (info == null)
         {
            // After a new add, a related products prompt is opened when one is offered for this
            // product; otherwise a toast reports one item added using the plural string for a
            // count of one.
            Intent prompt = RelatedProductsFragment.createPromptIntent(adapter.getProduct(), getContext());
            if (prompt == null)
            {
               Resources res = getResources();
               int quantity = 1;
               showToastText(res.getQuantityString(R.plurals.toast_added_to_cart,
                                               quantity, quantity));
            }
            else { startActivity(prompt); }
         }
         else
         {
            String msg = getResources().getString(R.string.toast_cart_item_updated);
            showToastText(msg);
         }
      }
      else
      {
         addToCartButton.setEnabled(true);
         addToGroupButton.setEnabled(true);
         OptionDialog.showErrorMessage(getFragmentManager(),
                                       R.string.title_add_to_cart_error,
                                       result.getError());
      }
   }

   private void addToCart()
   {
      // Clearing focus first commits the typed quantity before it is read.
      clearQtyFocus();
      Product product = adapter.getProduct();
      if (product == null) { return; }

      int quantity;
      try
      {
         // Any text that is not an integer counts as zero and is rejected below; with signed input
         // allowed, negative quantities such as -2 pass and are sent.
         String qtyStr = qtyField.getText().toString();
         quantity = Integer.parseInt(qtyStr);
      }
      catch (Exception ex) { quantity = 0; }

      if (quantity == 0)
      {
         OptionDialog.showErrorMessage(
            getFragmentManager(),
            R.string.title_qty_required,
            R.string.msg_qty_required);
         return;
      }

      // The spinner holds UOM objects from bindProduct's adapter, so the selection is cast
      // straight back to a unit.
      ProductUOMTable.UOM uom = (ProductUOMTable.UOM)uomPicker.getSelectedItem();
      if (uom == null)
      {
         OptionDialog.showErrorMessage(
            getFragmentManager(),
            R.string.title_uom_required,
            R.string.msg_uom_required);
         return;
      }

      // Buttons stay disabled until onCartAddResult runs, which blocks a second add while the
      // first is in flight.
      addToCartButton.setEnabled(false);
      addToGroupButton.setEnabled(false);

      NovoTask cartTask;
      CartManager.CartLine details = new CartManager.CartLine(product, quantity, uom);
      // Three paths: a new line goes to the cart, a new line while editing an order goes to the
      // editor's state and leaves this page without a task, and an existing cart line is updated
      // by its line id.
      if (cartItemInfo == null)
      {
         if (origin != Origin.OrderEdit)
         {
            cartTask = CartManager.addLine(details);
         }
         else
         {
            // In OrderEdit the hosting activity is cast to OrderEditActivity, so this page must
            // only be given that origin inside that activity.
            OrderEditActivity editor = (OrderEditActivity)getActivity();
            if (editor != null)
            {
               OrderEditState state = editor.getPresenter();
               if (state != null)
               {
                  state.startNewProduct(product.getProductId(), product.getDescription(),
                                        product.getImageURL(), quantity, uom);
               }
            }

            cartTask = null;
            getNavigator().goBack();
         }
      }
      else
      {
         cartTask = CartManager.updateLine(cartItemInfo.lineId, details);
         // Attaching the cart line info lets onCartAddResult tell an update from an add.
         cartTask.setExtraData(cartItemInfo);
      }

      if (cartTask != null) { getTaskManager().startTask(cartTask, TASK_CART_ADD); }
   }

   private void chooseGroup()
   {
      clearQtyFocus();

      // Groups that are view-only cannot take new items, so the picker is not opened.
      GroupViewOnlyStatus status = ProductGroupManager.getViewOnlyStatus();
      if (status == GroupViewOnlyStatus.ViewOnly)
      {
         OptionDialog.showErrorMessage(
            getFragmentManager(),
            R.string.title_view_only,
            R.string.msg_vo_groups);
         return;
      }

      String qtyStr = qtyField.getText().toString();
      // Only emptiness is checked here; the quantity is parsed later in addToGroup once a group is
      // chosen.
      if (StringUtils.isNullOrEmpty(qtyStr))
      {
         OptionDialog.showErrorMessage(
            getFragmentManager(),
            R.string.title_qty_required,
            R.string.msg_qty_required);
         return;
      }

      // The chosen group comes back in onActivityResult under REQ_GROUP_SELECT.
      Intent intent = IntentFactory.createModalIntent(getContext(), SelectGroupPage.class);
      startActivityForResult(intent, REQ_GROUP_SELECT);
   }

   @Override
   protected void configureToolbar(ToolbarConfig config)
   {
      config.setTitle(R.string.title_product_detail);

      // When editing an order the page acts as a modal step, so home shows a close icon and
      // onOptionsItemSelected handles it by going back.
      if (origin == Origin.OrderEdit)
      {
         // change the home button to an x
         config.setHomeAsUpEnabled(true);
         config.setHomeIcon(R.drawable.ic_close);
      }
   }

   @Override
   public void onSaveInstanceState(Bundle state)
   {
      super.onSaveInstanceState(state);
      // Only non-null values are written, so onCreate reads nulls back for anything unset; the
      // scan flag is always written.
      if (productId != null) { state.putString(KEY_PRODUCT_ID, productId); }
      if (productUpc != null) { state.putString(KEY_PRODUCT_UPC, productUpc); }
      if (cartItemInfo != null) { state.putParcelable(KEY_ITEM_INFO, cartItemInfo); }
      // For this enum toString gives the constant name, which onCreate passes to Enum.valueOf.
      if (origin != null) { state.putString(KEY_ORIGIN, origin.toString()); }
      state.putBoolean("from_scan", fromScan );
   }

   ///// LoaderCallbacks methods /////

   @NonNull
   @Override
   public Loader<Product> onCreateLoader(int loaderId, Bundle args)
   {
      // Without a product id a no-op loader is returned, so onLoadFinished still runs but shows
      // nothing loaded.
      if (!StringUtils.isNullOrEmpty(productId))
      {
         getContentHost().showLoading();
         return ProductManager.loadProduct(getActivity(), productId, productUpc);
      }
      else
      {
         // use no-op loader
         return NovoLoader.nullLoader(getContext());
      }
   }

   @Override
   public void onLoadFinished(@NonNull Loader<Product> loader, Product product)
   {
      // Errors are carried on the loader rather than in the result, so they are fetched from it
      // before deciding how to bind.
      Exception loadErr = NovoLoader.getError(loader);
      if (loadErr == null)
      {
         bindProduct(product);
         getContentHost().showContent();
         if (product != null)
         {
            // firstLoad is cleared before notifying, so later reloads on the same page do not
            // report the product as opened again.
            if (firstLoad)
            {
               firstLoad = false;
               // The notice uses the origin's readable label, or null when no origin was set.
               String ogn = origin == null ? null : origin.label;
               OrderSubmitNotifier.notifyProductOpened(product, ogn, getContext());
            }
         }
      }
      else
      {
         // handle error
         if (isNotFoundAllowed(loadErr))
         {
            addNonstockButton.setVisibility(View.VISIBLE);
            adapter.setProduct(null);
            getContentHost().showContent();
         }
         else
         {
            addNonstockButton.setVisibility(View.GONE);
            getContentHost().showError();
         }
      }
   }

   @Override
   public void onLoaderReset(@NonNull Loader<Product> loader)
   {
      // When the loader is reset the controls are cleared back to their no-product defaults.
      getContentHost().showContent();
      bindProduct(null);
   }

   @Override
   public void onActivityCreated(Bundle state)
   {
      super.onActivityCreated(state);

      // Task callbacks are registered before the loader starts, so finished tasks reach
      // onTaskFinished.
      getTaskManager().initManagerCallbacks(this);
      // initLoader reuses an existing loader with this id on re-creation, so the product is not
      // fetched again just because the page was rebuilt.
      getLoaderManager().initLoader(LOADER_ID_PRODUCT, null, this);
   }

   private boolean isNotFoundAllowed(Exception ex)
   {
      // The user's permission is only read after the scan flag, exception type and 404 status have
      // all matched, because && stops at the first false test.
      User user = UserSessionManager.getUser();

      return fromScan && ex instanceof ResourceErrorException &&
                ((ResourceErrorException)ex).getError().getStatusCode() == 404 &&
             user.getProductNotFoundAllowed();
   }

   /////////////////////
   
   @SuppressLint("SetTextI18n")
   private void bindProduct(Product product)
   {
      // A new spinner adapter is built on every bind, so the unit list always matches the product
      // just bound, or stays empty when there is none.
      ItemAdapter<ProductUOMTable.UOM> uomAdapter =
         new ItemAdapter<ProductUOMTable.UOM>(
            getActivity(), android.R.layout.simple_spinner_item, new UomLabelFormatter());
      uomAdapter.setDropDownLayout(android.R.layout.simple_spinner_dropdown_item);
      // Defaults used when no product is loaded: quantity 1, units "ea", the add-to-cart label and
      // no unit preselected.
      int qty = 1;
      int sellPackQty;

      String title = null;
      String qtyUom = "ea";
      String packUom = "ea";
      boolean showReminder = false;
      int buttonText = R.string.add_to_cart_label;
      int selectUomIndex = -1;
      if (product != null)
      {
         ProductPackInfo packInfo = product.getPackInfo();

         String pn = product.getPartNumber();
         if (pn == null) { pn = ""; }
         // Part numbers are cut to 35 characters; for example a 40-character part number shows
         // only its first 35 after "Part# ".
         if (pn.length() > 35) { pn = pn.substring(0, 35); }
         title = "Part# " + pn;

         // For a new line the starting quantity comes from the sell pack converted into sales
         // units; for an existing cart line its saved quantity and unit are shown instead.
         if (cartItemInfo == null)
         {
            if (packInfo != null)
            {
               Pair<Integer, String> qu = ProductDisplay.convertToSalesUnits(
                  packInfo.getSellPackQty(),
                  packInfo.getSellPackUOM(),
                  product.getUomTable());
               qty = qu.first;
               qtyUom = qu.second;
            }

            // The order-edit label only applies to new lines; an existing cart line always shows
            // the update label.
            if (origin == Origin.OrderEdit)
            {
               buttonText = R.string.add_to_order_label;
            }
         }
         else
         {
            // got to update the displayed values
            qty = cartItemInfo.quantity;
            qtyUom = cartItemInfo.uom;
            buttonText = R.string.update_cart_label;
         }
         // The pack label uses the raw sell pack quantity and unit, separate from the converted
         // quantity put in the field.
         if (packInfo != null)
         {
            sellPackQty = packInfo.getSellPackQty();
            packUom = packInfo.getSellPackUOM();
         }
         else { sellPackQty = 1; packUom = "ea"; }

         // set up the adapter for the uom drop down
         List<ProductUOMTable.UOM> uoms = product.getUomTable().getUoms();
         // A product with no units still gets a single "ea" unit of quantity 1, so the spinner
         // always has something addToCart can select.
         if (!CollectionUtils.hasItems(uoms))
         {
            ProductUOMTable.UOM uom = new ProductUOMTable.UOM();
            uom.setUom("ea");
            uom.setQuantity(1);

            uoms = new ArrayList<>();
            uoms.add(uom);
         }
         uomAdapter.setItems(uoms);

         // see which uom should be selected
         for (int i = 0; i < uoms.size(); i++)
         {
            ProductUOMTable.UOM uom = uoms.get(i);
            if (uom.getUom().equals(qtyUom)) { selectUomIndex = i; }
         }

         // The reminder flag only shows when the product carries a non-empty reminder message.
         showReminder = !StringUtils.isNullOrEmpty(product.getReminderMessage());
      }
      else { qty = 1; sellPackQty = 1; }

      // Without a part number title, shown when no product is loaded, the page falls back to the
      // generic detail title.
      if (title == null) { title = getResources().getString(R.string.title_product_detail); }
      titleView.setText(title);

      // Binding the adapter rebuilds all rows, including related product groups.
      adapter.setProduct(product);

      packQtyLabel.setText(
         getResources().getString(
            R.string.qty_value, NumberFormats.formatIntCount(sellPackQty), packUom));
      qtyField.setText(Integer.toString(qty));
      // The adapter is set before the selection so the index refers to the new unit list.
      uomPicker.setAdapter(uomAdapter);
      if (selectUomIndex >= 0) { uomPicker.setSelection(selectUomIndex); }
      addToCartButton.setText(buttonText);

      int reminderVisibility = showReminder ? View.VISIBLE : View.GONE;
      reminderFlagButton.setVisibility(reminderVisibility);
   }

   /////////////////////

   public static class CartItemInfo extends JsonParcelable
   {
      /**
       * The creator lets this class travel in a Bundle, as onSaveInstanceState does with the cart
       * line being edited.
       */
      public static final Parcelable.Creator<CartItemInfo> CREATOR = JsonParcelable.creatorFor(CartItemInfo.class);

      /**
       * Identifies the cart line for CartManager.updateLine.
       */
      public long lineId;
      /**
       * A read-only line disables the add button, quantity field and unit picker in onCreateView,
       * but not the add-to-group button.
       */
      public boolean readOnly;
      /**
       * Quantity and unit shown in the controls when the page opens for this line.
       */
      public int quantity;
      public String uom;
   }

   /**
    * Where the detail page was opened from; the label is reported when the product is first
    * opened, while the constant name is what gets saved and restored.
    */
   public enum Origin
   {
      Search("Search"),
      Cart("Cart"),
      Checkout("Checkout"),
      Group("Group"),
      Order("Order"),
      /**
       * The only constant whose label differs from its name, so saving must use the name for
       * Enum.valueOf to find it again.
       */
      OrderEdit("Edit Order"),
      OrderApproval("OrderApproval"),
      QuickPad("QuickPad"),
      ReorderPad("ReorderPad"),
      ProductDetail("ProductDetail"),
      RelatedProducts("RelatedProducts"),
      ;

      private Origin(String label)
      {
         this.label = label;
      }

      private String label;
   }

   private static class UomLabelFormatter implements ItemAdapter.ViewBinder<ProductUOMTable.UOM>
   {
      /**
       * The selected unit, shown in the closed spinner, adds its quantity; for example a "cs" unit
       * with quantity 12 reads "cs (12)", while drop-down rows show just "cs".
       */
      @Override
      @SuppressLint("DefaultLocale")
      public void bindView(View view, ProductUOMTable.UOM item, boolean selected)
      {
         String text;
         if (selected)
         {
            text = String.format("%s (%d)", item.getUom(), item.getQuantity());
         }
         else { text = item.getUom(); }

         TextView tv = (TextView)view;
         tv.setText(text);
      }
   }

   /////////////////////

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                            Bundle state)
   {
      View result = inflateViewWithContentHost(inflater, container,
                                               R.layout.page_product_detail, R.id.content_host);

      // The 130 dp header height is converted to pixels for this device before it is handed to the
      // presenter.
      int offset = UIUtils.dpToPixels(130, getActivity());
      getPresenter().setHeaderHeight(offset);

      // Related products are only listed outside order editing.
      adapter = new ProductDetailAdapter(origin != Origin.OrderEdit);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(this);

      // The content host reads the adapter as its content source.
      getContentHost().setContentSource(adapter);

      addNonstockButton.setOnClickListener(this);
      addToCartButton.setOnClickListener(this);
      addToGroupButton.setOnClickListener(this);
      reminderFlagButton.setOnClickListener(this);

      // Signed number input lets users with credit enter negative quantities.
      if (UserSessionManager.isCreditAllowed())
      {
         qtyField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
      }

      // This runs after onCreate, so cartItemInfo is already set or restored when its read-only
      // flag is checked.
      if (cartItemInfo != null && cartItemInfo.readOnly)
      {
         addToCartButton.setEnabled(false);
         qtyField.setEnabled(false);
         uomPicker.setEnabled(false);
      }

      return result;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Only in OrderEdit does home, shown as a close icon, go back here; other origins fall
      // through to the default handling.
      if (item.getItemId() == android.R.id.home && origin == Origin.OrderEdit)
      {
         getNavigator().goBack();
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onCreate(Bundle state)
   {
      super.onCreate(state);

      // Starts true for a fresh page and is set false when restoring, so only the first open sends
      // the opened notice.
      firstLoad = true;
      if (state != null)
      {
         productId = state.getString(KEY_PRODUCT_ID);
         productUpc = state.getString(KEY_PRODUCT_UPC);
         cartItemInfo = state.getParcelable(KEY_ITEM_INFO);
         fromScan = state.getBoolean("from_scan");
         String ogn = state.getString(KEY_ORIGIN);
         if (!StringUtils.isNullOrEmpty(ogn))
         {
            // An unknown saved name falls back to Search rather than leaving the origin null.
            try { origin = Enum.valueOf(Origin.class, ogn); }
            catch (Exception ex) { origin = Origin.Search; }
         }
         firstLoad = false;
      }
   }

   /**
    * Must be called before the page is created; the values are only read when the loader and views
    * are built.
    */
   public void setProductArgs(String productId, String productUpc, CartItemInfo cartItemInfo)
   {
      this.productId = productId;
      this.productUpc = productUpc;
      this.cartItemInfo = cartItemInfo;
   }

   public void setFromScan(boolean fromScan )
   {
      this.fromScan = fromScan;
   }

   public void setOrigin(Origin origin)
   {
      this.origin = origin;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // A cancelled picker returns a result other than RESULT_OK and is ignored.
      if (requestCode == REQ_GROUP_SELECT && resultCode == Activity.RESULT_OK)
      {
         // The group is read from the returned extras under SELECTED_GROUP; no group means nothing
         // is added.
         ProductGroup group = data.getExtras().getParcelable(SELECTED_GROUP);
         if (group != null) { addToGroup(group); }
      }
   }

   @Override
   public void onTaskFinished(int taskId, NovoTaskResult result)
   {
      // Routes each finished task by the id it was started with; unknown ids are ignored.
      switch (taskId)
      {
         case TASK_CART_ADD:
            onCartAddResult(result);
            break;
         case TASK_GROUP_ADD:
            onGroupAddResult(result);
            break;
         case TASK_BRANCH_AVAIL:
            onBranchResult(result);
            break;
      }
   }

   /**
    * Starts the product specifications page.
    */
   private void showSpecifications()
   {
      Product product = adapter.getProduct();
      if (product == null) { return; }

      // The tech info row is only added when the specs hold tech specs or external links, but this
      // guard still handles specs being absent.
      ProductSpecifications specs = product.getSpecifications();
      if (specs == null) { return; }

      ProductDetailFragment page = new ProductDetailFragment();
      page.setSpecs(specs);
      getNavigator().pushPageFromCurrent(page);
   }

   private void showReminderBubble()
   {
      Product product = adapter.getProduct();
      if (product == null) { return; }

      String msg = product.getReminderMessage();
      // Without a reminder message there is nothing to show, so no bubble is created.
      if (StringUtils.isNullOrEmpty(msg)) { return; }

      // dismiss any active bubble
      if (activeBubble != null) { activeBubble.dismiss(); }

      Context ctx = getContext();
      if (ctx == null) { return; }

      TextBubble.RelativePosition position;
      // The bubble goes to the right of the flag in landscape and above it in portrait.
      if (UIUtils.isLandscape(ctx)) { position = TextBubble.RelativePosition.ToRightOf; }
      else { position = TextBubble.RelativePosition.Above; }

      activeBubble = new TextBubble(ctx, msg);
      activeBubble.setOnDismissListner(new TextBubble.OnTextBubbleDismissedListener()
      {
         @Override
         public void onTextBubbleDismissed(TextBubble bubble)
         {
            // Clearing the field on dismiss keeps onPause and the next bubble from dismissing one
            // that is already gone.
            activeBubble = null;
         }
      });
      activeBubble.showRelativeTo(reminderFlagButton, position);
   }

   @Override
   public void onPause()
   {
      super.onPause();

      // Dismissing on pause keeps the bubble from outliving the visible page.
      if (activeBubble != null) { activeBubble.dismiss(); }
   }

   /**
    * Related products sharing one product type, shown as a header row followed by its products
    * when expanded.
    */
   private static class RelatedGroup
   {
      public final String type;
      public List<RelatedProduct> products;
      public boolean expanded;

      public RelatedGroup(String type)
      {
         this.type = type;

         // Groups start expanded, and setProduct sets them expanded again whenever a product is
         // bound.
         expanded = true;
         products = new ArrayList<>();
      }
   }

   /**
    * One list row: type is the row id used for clicks and binding, layoutType picks the recycled
    * view, and payload holds the group or related product for those rows.
    */
   private static class ListRow
   {
      public final int type;
      public final Object payload;
      public final int layoutType;

      public ListRow(int type, int layoutType)
      {
         this(type, layoutType, null);
      }

      public ListRow(int type, int layoutType, Object payload)
      {
         this.type = type;
         this.layoutType = layoutType;
         this.payload = payload;
      }
   }

   /**
    * Id for related product rows, distinct from the other row ids 0 to 6.
    */
   private static final int RELATED_TYPE = 7;

   /**
    * Owns the loaded product and the row list built from it; setProduct groups related products
    * and rebuildRows turns product and groups into rows, which getView binds by row type.
    */
   private class ProductDetailAdapter extends BaseAdapter
   {
      private Product product;
      private List<ListRow> rows;
      private String techInfoLabel;
      private String priceLabel;
      private String availLabel;
      private String listPriceLabel;
      private int grayColor;
      private int priceColor;
      private int availColor;
      private int notAvailColor;
      /**
       * False while editing an order, which keeps sections null so no related rows are built.
       */
      private boolean showRelated;
      private List<RelatedGroup> sections;
      /**
       * Read once when the adapter is built, so the labels and price rows follow the setting as it
       * was when the page's view was created.
       */
      private boolean pricesHidden;

      public ProductDetailAdapter(boolean showRelated)
      {
         this.showRelated = showRelated;

         pricesHidden = SettingsStore.loadSettings(getContext()).isHidePricing();
         product = null;
         rows = new ArrayList<>();

         Resources res = getResources();
         techInfoLabel = res.getString(R.string.tech_info_label);
         priceLabel = res.getString(pricesHidden ? R.string.hidden_price_label : R.string.price_label);
         availLabel = res.getString(R.string.avail_label);
         // The list price label is swapped for the hidden label whenever prices are hidden.
         listPriceLabel = res.getString(!pricesHidden ?
                                           R.string.list_price_label : R.string.hidden_price_label);

         Context ctx = getContext();
         grayColor = UIUtils.getColor(ctx, R.color.gray_text);
         priceColor = UIUtils.getColor(ctx, R.color.app_price);
         availColor = UIUtils.getColor(ctx, R.color.app_avail);
         notAvailColor = UIUtils.getColor(ctx, R.color.app_not_avail);
      }

      public Product getProduct()
      {
         return product;
      }

      @Override
      public int getViewTypeCount()
      {
         // Must match the six layout types used by ListRow so the list keeps a separate recycling
         // pool for each.
         return 6;
      }

      @Override
      public int getCount()
      {
         return rows.size();
      }

      @Override
      public Object getItem(int position)
      {
         // Out-of-range positions give null, which callers check before casting.
         if (position >= 0 && position < rows.size()) { return rows.get(position); }
         else { return null; }
      }

      @Override
      public long getItemId(int position)
      {
         if (position >= 0 && position < rows.size())
         {
            ListRow row = rows.get(position);
            // Returns the row's type, which is what onItemClick switches on.
            return row.type;
         }
         else { return 0; }
      }

      @Override
      public int getItemViewType(int position)
      {
         ListRow row = (ListRow)getItem(position);
         // A missing row falls back to the single-line type.
         return row != null ? row.layoutType : 1;
      }

      @Override
      public View getView(int position, View itemView, ViewGroup parent)
      {
         ListRow row = (ListRow)getItem(position);
         // Every row rebuildRows makes has a type handled below, so the default case only covers
         // unknown types.
         if (row == null) { return null; }

         View view;
         switch (row.type)
         {
            case PRODUCT_IMAGE_ROW:
               view = buildImageRow(itemView);
               break;
            case TECH_INFO_ROW:
               view = buildInfoRow(itemView, techInfoLabel, null, grayColor, true);
               break;
            case PRICE_ROW:
            {
               // With prices hidden the row shows only the hidden price label and no value or
               // icon; otherwise the icon signals that quantity breaks can be opened.
               if (pricesHidden)
               {
                  view = buildInfoRow(itemView, priceLabel, null, priceColor, false);
               }
               else
               {
                  String priceText = ProductDisplay.formatPrice(product, getActivity(),
                                                                0, R.string.hidden_price_label);

                  boolean hasQty = CollectionUtils.hasItems(product.getQtyBreaks());
                  view = buildInfoRow(itemView, priceLabel, priceText, priceColor, hasQty);
               }
               break;
            }
            case LIST_PRICE:
            {
               if (pricesHidden)
               {
                  view = buildInfoRow(itemView, listPriceLabel, null, grayColor, false);
               }
               else
               {
                  String listPriceText = ProductDisplay.formatListPrice(product, getActivity(),
                                                                        0, R.string.hidden_price_label);
                  view = buildInfoRow(itemView, listPriceLabel, listPriceText, grayColor, false);
               }
               break;
            }
            case AVAIL_ROW:
               view = buildAvailabilityRow(itemView);
               break;
            case PRODUCT_INFO_ROW:
               view = buildDescriptionRow(itemView);
               break;
            case GROUP_ROW:
               view = buildSectionHeader(itemView, (RelatedGroup)row.payload);
               break;
            case RELATED_TYPE:
               view = buildRelatedRow(itemView, (RelatedProduct)row.payload);
               break;
            default: view = null;
         }

         return view;
      }

      private void rebuildRows()
      {
         // A new list is built and swapped in at once, then the list view is told to redraw; with
         // no product the list is emptied.
         List<ListRow> rows = new ArrayList<>();
         if (product != null)
         {
            // image
            rows.add(new ListRow(PRODUCT_IMAGE_ROW, IMAGE_VIEW_TYPE));

            // description
            rows.add(new ListRow(PRODUCT_INFO_ROW, TWO_LINE_VIEW_TYPE));

            // price
            rows.add(new ListRow(PRICE_ROW, SINGLE_LINE_VIEW_TYPE));

            // list price
            if (hasListPrice()) { rows.add(new ListRow(LIST_PRICE, SINGLE_LINE_VIEW_TYPE)); }

            // avail
            rows.add(new ListRow(AVAIL_ROW, INFO_VIEW_TYPE));

            // tech specs
            ProductSpecifications specs = product.getSpecifications();
            if (specs != null)
            {
               // see if we got anything to show
               if (CollectionUtils.hasItems(specs.getTechSpecs()) ||
                   CollectionUtils.hasItems(specs.getExternalLinks()))
               {
                  rows.add(new ListRow(TECH_INFO_ROW, SINGLE_LINE_VIEW_TYPE));
               }
            }

            // related products
            if (CollectionUtils.hasItems(sections))
            {
               // Collapsed groups still add their header so they can be expanded again.
               for (RelatedGroup sect : sections)
               {
                  // add group
                  ListRow row = new ListRow(GROUP_ROW, ICON_VIEW_TYPE, sect);
                  rows.add(row);

                  if (sect.expanded)
                  {
                     for (RelatedProduct rp : sect.products)
                     {
                        // make a row
                        row = new ListRow(RELATED_TYPE, RELATED_VIEW_TYPE, rp);
                        rows.add(row);
                     }
                  }
               }
            }
         }

         this.rows = rows;
         notifyDataSetChanged();
      }

      public void setProduct(Product product)
      {
         this.product = product;
         // Related groups are only built for a loaded product while related products are shown;
         // otherwise sections stay null and no related rows appear.
         List<RelatedGroup> sections = null;
         if (product != null && showRelated)
         {
            List<RelatedProduct> all =
               CollectionUtils.mergedList(product.getRequiredProducts(),
                                          product.getRelatedProducts());

            if (CollectionUtils.hasItems(all))
            {
               // A linked map keeps groups in the order their type first appears; for example
               // types A, B, A give groups A with two products and B with one.
               Map<String, RelatedGroup> map = new LinkedHashMap<>();

               // group by product type
               for (RelatedProduct rp : all)
               {
                  String type = rp.getProductType();
                  // Products without a type share one group keyed by the empty string.
                  if (type == null) { type = ""; }
                  RelatedGroup group = map.get(type);
                  if (group == null)
                  {
                     group = new RelatedGroup(type);
                     map.put(type, group);
                  }

                  // Every group gets expanded again here, so binding a product resets any
                  // collapsed groups.
                  group.expanded = true;
                  group.products.add(rp);
               }

               if (CollectionUtils.hasItems(map))
               {
                  sections = new ArrayList<>(map.values());
               }
            }
         }
         this.sections = sections;
         rebuildRows();
      }

      private boolean hasListPrice()
      {
         boolean result = false;
         if (product != null)
         {
            ProductPrice pp = product.getPrice();
            // A list price row needs both a price and a list price that are present and non-zero,
            // with prices not hidden; for example a price of 0 hides the row even when a list
            // price exists.
            result = pp != null && pp.getPrice() != null && pp.getPrice() != 0 &&
                     pp.getListPrice() != null && pp.getListPrice() != 0 && !pricesHidden;
         }

         return result;
      }

      @SuppressLint("InflateParams")
      private View buildImageRow(View view)
      {
         TwoLineHolder holder;
         // A view is only inflated when none is offered for reuse; the holder is stored as the tag
         // so reused views skip the lookups.
         if (view == null)
         {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_product_image, null);
            holder = new TwoLineHolder(view);
            view.setTag(holder);
         }
         else { holder = (TwoLineHolder)view.getTag(); }

         getPresenter().display(product.getImageURL(), holder.icon);

         return view;
      }

      @SuppressLint("InflateParams")
      private View buildInfoRow(View view, String label, String value, int color, boolean showIcon)
      {
         TwoLineHolder holder;
         if (view == null)
         {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_prd_det_info, null);
            holder = new TwoLineHolder(view);
            view.setTag(holder);
         }
         else { holder = (TwoLineHolder)view.getTag(); }

         // A null label or value hides that line, so one layout serves rows with and without a
         // value.
         if (label != null)
         {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(label);
            holder.title.setTextColor(color);
         }
         else { holder.title.setVisibility(View.GONE); }

         if (value != null)
         {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(value);
            holder.subtitle.setTextColor(color);
         }
         else { holder.subtitle.setVisibility(View.GONE); }

         // INVISIBLE rather than GONE keeps the icon's space, so text lines up on rows with and
         // without it.
         holder.icon.setVisibility(showIcon ? View.VISIBLE : View.INVISIBLE);

         return view;
      }

      @SuppressLint("InflateParams")
      private View buildAvailabilityRow(View view)
      {
         AvailabilityViewHolder holder;
         if (view == null)
         {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_prd_det_avail, null);
            holder = new AvailabilityViewHolder(view);
            view.setTag(holder);
         }
         else { holder = (AvailabilityViewHolder)view.getTag(); }

         // Green or red style colours follow the product's availability and apply to both title
         // and quantity text.
         int avColor = ProductDisplay.isAvailable(product.getAvailability()) ? availColor : notAvailColor;
         // Backordered products show no title line, only the availability text.
         String title = ProductDisplay.isBackordered(product) ? null : availLabel;
         String text = ProductDisplay.formatProductAvailability(product, getActivity());
         String shipLabel = ProductDisplay.formatShipQuantity(product);


         if (title == null) { holder.availTitle.setVisibility(View.GONE); }
         else
         {
            holder.availTitle.setVisibility(View.VISIBLE);
            holder.availTitle.setTextColor(avColor);
            holder.availTitle.setText(title);
         }

         holder.availQty.setTextColor(avColor);
         holder.availQty.setText(text);

         // A null ship label hides the shipping line.
         if (shipLabel == null) { holder.availShip.setVisibility(View.GONE); }
         else
         {
            holder.availShip.setVisibility(View.VISIBLE);
            holder.availShip.setText(shipLabel);
         }

         return view;
      }

      @SuppressLint("InflateParams")
      private View buildDescriptionRow(View view)
      {
         ProductDetailHolder holder;
         if (view == null)
         {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_prd_desc, null);
            holder = new ProductDetailHolder(view);
            view.setTag(holder);
         }
         else { holder = (ProductDetailHolder)view.getTag(); }

         // Optional fields are hidden when empty so the row shrinks to what the product has; the
         // product id is always shown.
         String upc = product.getUpc();
         String epn = product.getProductId();
         String catNum = product.getCatalogNumber();
         String yourPN = product.getCustomerPartNumber();
         String nonstock = product.getNonstockMessage();

         // setup the values
         holder.description.setText(product.getDescription());

         // upc
         Resources res = getResources();
         if (!StringUtils.isNullOrEmpty(upc))
         {
            holder.upc.setVisibility(View.VISIBLE);
            holder.upc.setText(res.getString(R.string.upc_value, upc));
         }
         else { holder.upc.setVisibility(View.GONE); }

         // product id
         holder.extendedPrice.setText(res.getString(R.string.epn_value, epn));

         // catalog number
         if (!StringUtils.isNullOrEmpty(catNum))
         {
            holder.catalogNumber.setVisibility(View.VISIBLE);
            holder.catalogNumber.setText(res.getString(R.string.cat_num_value, catNum));
         }
         else { holder.catalogNumber.setVisibility(View.GONE); }

         // your part number
         if (!StringUtils.isNullOrEmpty(yourPN))
         {
            holder.customerPo.setVisibility(View.VISIBLE);
            holder.customerPo.setText(res.getString(R.string.your_pn, yourPN));
         }
         else { holder.customerPo.setVisibility(View.GONE); }

         // nonstock
         if (!StringUtils.isNullOrEmpty(nonstock))
         {
            holder.nonStockMessage.setVisibility(View.VISIBLE);
            holder.nonStockMessage.setText(nonstock);
         }
         else { holder.nonStockMessage.setVisibility(View.GONE); }

         return view;
      }

      private View buildRelatedRow(View view, RelatedProduct product)
      {
         if (view == null)
         {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_prd_det_rel, null);
         }
         // The holder is taken from the view each time, whether the view was just inflated or
         // reused.
         TwoLineHolder holder = TwoLineHolder.fromView(view);

         String title = product.getDescription();

         holder.title.setText(title);
         getPresenter().displaySquare(
            product.getImageUrl(), holder.icon, UIUtils.dpToPixels(48, getContext()));

         // Required products get their own background colour; others are set back to white, which
         // matters because recycled views keep the colour of their previous row.
         if (product.isRequired())
         {
            view.setBackgroundColor(UIUtils.getColor(getContext(), R.color.required_prod));
         }
         else
         {
            view.setBackgroundColor(
               UIUtils.getColor(getContext(), android.R.color.white));
         }

         return view;
      }

      private View buildSectionHeader(View view, RelatedGroup section)
      {
         if (view == null)
         {
            Context ctx = getContext();
            view = LayoutInflater.from(ctx).inflate(R.layout.list_item_section_header, null);
         }

         TwoLineHolder holder = TwoLineHolder.fromView(view);
         // The header reads as the type followed by the plural product count in parentheses; a
         // null type shows as empty.
         int count = section.products.size();
         String type = section.type;
         Resources res = getResources();
         String cnt = res.getQuantityString(R.plurals.products_in_grp, count, count);
         String title = String.format("%s (%s)", type == null ? "" : type, cnt);
         holder.title.setText(title);
         holder.icon.setVisibility(View.VISIBLE);

         int resId;
         // The icon shows which way a tap will change the group: expanded groups show the collapse
         // icon.
         if (section.expanded) { resId = R.drawable.ic_expand_less; }
         else { resId = R.drawable.ic_expand_more; }
         holder.icon.setImageResource(resId);

         return view;
      }

      public void toggleSection(int position)
      {
         ListRow row = (ListRow)getItem(position);
         // Only group header rows toggle; the flag lives in the shared RelatedGroup, so
         // rebuildRows adds or drops that group's products at once.
         if (row != null && row.type == GROUP_ROW)
         {
            RelatedGroup section = (RelatedGroup)row.payload;
            section.expanded = !section.expanded;
            rebuildRows();
         }
      }
   }

   /////////////////////

   private static class AvailabilityViewHolder extends OutletHolder
   {
      /**
       * Holds the availability row's three text views, filled in by the outlet annotations when
       * the holder is built.
       */
      @UIOutlet(R.id.avail_title) public TextView availTitle;
      @UIOutlet(R.id.avail_qty) public TextView availQty;
      @UIOutlet(R.id.avail_ship) public TextView availShip;

      public AvailabilityViewHolder(View view)
      {
         super(view);
      }
   }
}
