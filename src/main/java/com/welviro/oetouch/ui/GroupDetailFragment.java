/*
 * Shows the items of one ProductGroup in a list, loaded through a loader keyed on the group id,
 * with a quantity picker on each row. Picker changes are written straight into the
 * ProductGroupItem objects held by the adapter. In an editable group they also mark the page
 * edited, which shows the save menu item. Save, add to cart and copy each start a task through the
 * task manager and show the loading state until onTaskFinished reports the outcome by task id. The
 * group and the edited flag survive recreation through the saved state.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.list.ItemAdapter;
import dialogs.QtyPickerDialog;
import image.cache.ImageDisplayer;
import toolbar.ToolbarConfig;
import com.welviro.oetouch.managers.ProductGroupManager;
import com.welviro.oetouch.model.GroupViewOnlyStatus;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.model.ProductGroupItem;
import com.welviro.oetouch.ui.dialogs.TextInputDialog;
import com.welviro.oetouch.ui.views.QtyPickerView;
import com.welviro.sdk.rest.NovoLoader;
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

/**
 * One product group: its items with their quantities. The group can be added to the cart, its
 * quantities edited and saved (an item set to zero leaves the group), and the group copied under
 * a new name. View-only groups can be added to the cart only.
 */
public class GroupDetailFragment extends ApplicationPage implements LoaderManager.LoaderCallbacks<List<ProductGroupItem>>,
    TaskManager.TaskManagerCallbacks, AdapterView.OnItemClickListener, ItemAdapter.ViewBinder<ProductGroupItem>,
    QtyPickerDialog.Listener, TextInputDialog.TextInputListener {

  /**
   * Saved-state keys for the group and the unsaved-changes flag.
   */
  private static final String KEY_GROUP = "group";
  private static final String KEY_EDITED = "edited";
  /**
   * Task ids passed to startTask and switched on in onTaskFinished; they must stay distinct.
   */
  private static final int TASK_ADD_TO_CART = 1;
  private static final int TASK_SAVE = 2;
  private static final int TASK_COPY = 3;

  @UIOutlet(R.id.title_view)
  private TextView titleView;

  @UIOutlet(R.id.search_count_label)
  private TextView countLabel;

  @UIOutlet(R.id.list_view)
  private ListView listView;

  /**
   * Set through setGroup or restored in onCreate; while it is null the loader returns no items and
   * isEditable is false.
   */
  private ProductGroup group;
  /**
   * True from the first quantity change in an editable group until a save succeeds; controls
   * whether the save item is visible.
   */
  private boolean edited;
  private ItemAdapter<ProductGroupItem> adapter;
  /**
   * A single instance shared by every row's picker; getQtyPickerCallbacks also returns it.
   */
  private final QtyCallbacks qtyCallbacks = new QtyCallbacks();

  public void setGroup(ProductGroup group) {
    this.group = group;
  }

  /**
   * Needs three things: a group exists, the group itself is not view-only, and the manager's
   * global status is not ViewOnly.
   */
  private boolean isEditable() {
    return group != null && !group.isViewOnly()
        && ProductGroupManager.getViewOnlyStatus() != GroupViewOnlyStatus.ViewOnly;
  }

  /**
   * Works on a copy of the adapter's item list, and on an empty list before the view, and so the
   * adapter, exists.
   */
  private List<ProductGroupItem> items() {
    return adapter != null ? adapter.copyItems() : new ArrayList<ProductGroupItem>();
  }

  /**
   * A missing quantity counts as 0, so such items are treated as not chosen.
   */
  private static int quantityOf(ProductGroupItem item) {
    return item.getQuantity() != null ? item.getQuantity() : 0;
  }

  /**
   * Called with the loaded item count, and with 0 when the loader resets.
   */
  private void showCount(int count) {
    countLabel.setText(UIUtils.getQuantityString(getResources(), R.plurals.products_in_grp,
        R.string.no_products_in_grp, count, count));
  }

  private void setEdited(boolean edited) {
    this.edited = edited;
    // Refreshes the toolbar so the save item's visibility follows the new flag.
    setupToolbar(true);
  }

  private void addGroupToCart() {
    List<ProductGroupItem> toAdd = new ArrayList<>();
    for (ProductGroupItem item : items()) {
      // Only items with a positive quantity go to the cart; e.g. quantities 2, 0 and null send one
      // item.
      if (quantityOf(item) > 0) {
        toAdd.add(item);
      }
    }
    // With nothing to add, it stops here with an error, before any loading state or task starts.
    if (toAdd.isEmpty()) {
      OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_qty_required, R.string.msg_qty_required);
      return;
    }
    getContentHost().showLoading();
    getTaskManager().startTask(ProductGroupManager.addGroupItemsToCart(toAdd), TASK_ADD_TO_CART);
  }

  private void saveItems() {
    // Zero and missing quantities are left out, so saving the replacement removes those items from
    // the group; unlike adding to the cart, an empty list is still sent.
    List<ProductGroupItem> kept = new ArrayList<>();
    for (ProductGroupItem item : items()) {
      if (quantityOf(item) > 0) {
        kept.add(item);
      }
    }
    getContentHost().showLoading();
    getTaskManager().startTask(ProductGroupManager.replaceGroupItems(kept, group.getId()), TASK_SAVE);
  }

  private void askCopyName() {
    // The current name prefills the dialog, and the copy_group tag is how onTextEntered recognises
    // the answer.
    TextInputDialog.newInstance(getFragmentManager(), R.string.title_copy_group,
        TextInputDialog.InputMode.SINGLE_LINE, group.getName(), "copy_group", this);
  }

  /**
   * Builds a fresh picker model for a row; itemTag points back at the ProductGroupItem so the
   * callbacks can write the new quantity into it.
   */
  private QtyPickerView.QtyPickerItem buildPickerItem(ProductGroupItem item) {
    QtyPickerView.QtyPickerItem pickerItem = new QtyPickerView.QtyPickerItem();
    pickerItem.itemTag = item;
    pickerItem.description = item.getDescription();
    pickerItem.imageUrl = item.getImageUrl();
    pickerItem.quantity = quantityOf(item);
    pickerItem.uom = item.getDefaultUom();
    pickerItem.isViewOnly = !isEditable();
    return pickerItem;
  }

  @Override
  protected void configureToolbar(ToolbarConfig toolbar) {
    toolbar.setTitle(R.string.title_groups);
    toolbar.setMenu(R.menu.group_detail);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem save = menu.findItem(R.id.menu_done);
    if (save != null) {
      // Save appears only when there are unsaved changes in an editable group.
      save.setVisible(edited && isEditable());
    }
    MenuItem copy = menu.findItem(R.id.menu_copy_group);
    if (copy != null) {
      // Copy depends only on the global status, so a group that is itself view-only can still be
      // copied.
      copy.setVisible(ProductGroupManager.getViewOnlyStatus() != GroupViewOnlyStatus.ViewOnly);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_add_to_cart:
        addGroupToCart();
        return true;
      case R.id.menu_done:
        saveItems();
        return true;
      case R.id.menu_copy_group:
        askCopyName();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On recreation the saved group replaces whatever setGroup gave, and the edited flag is
    // restored with it.
    if (savedInstanceState != null) {
      group = savedInstanceState.getParcelable(KEY_GROUP);
      edited = savedInstanceState.getBoolean(KEY_EDITED);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The product search layout is reused here for the group's items.
    View v = inflateViewWithContentHost(inflater, container, R.layout.page_product_search, R.id.content_host);
    getContentHost().setEmptyCaption(R.string.no_products_in_grp);
    getContentHost().setEmptyImage(R.drawable.ic_search_empty);
    titleView.setText(group != null ? group.getName() : null);
    // Rows are bound through this fragment's bindView.
    adapter = new ItemAdapter<>(getActivity(), R.layout.list_item_group_item, this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    getContentHost().setContentSource(adapter);
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registers this page for onTaskFinished before the loader starts.
    getTaskManager().initManagerCallbacks(this);
    // Loader id 0 is the only loader; after a save, restartLoader reuses it.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only a non-null group is stored, so a page without one restores with group still null.
    if (group != null) {
      outState.putParcelable(KEY_GROUP, group);
    }
    outState.putBoolean(KEY_EDITED, edited);
  }

  @NonNull
  @Override
  public Loader<List<ProductGroupItem>> onCreateLoader(int id, Bundle args) {
    // Without a group id nothing is fetched; an empty-list loader finishes the page with no items.
    if (group == null || StringUtils.isNullOrEmpty(group.getId())) {
      return NovoLoader.emptyListLoader(getContext());
    }
    // The loading state stays until onLoadFinished switches to the content or to the failure.
    getContentHost().showLoading();
    return ProductGroupManager.loadGroupItems(getActivity(), group.getId(), ProductGroupManager.GroupSortOrder.Default);
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<ProductGroupItem>> loader, List<ProductGroupItem> data) {
    // Errors are read from the loader, not from the data; on failure the earlier items stay in the
    // adapter.
    if (NovoLoader.getError(loader) == null) {
      adapter.setItems(data);
      getContentHost().showContent();
      // The label follows the loaded count, e.g. three loaded items give the plural text for 3.
      showCount(CollectionUtils.itemCount(data));
    } else {
      getContentHost().setContentLoadingFailed(R.string.msg_group_items_error);
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<ProductGroupItem>> loader) {
    // Drops the adapter's references to the loader's data once the loader resets.
    adapter.setItems(null);
    showCount(0);
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {
    // Every task ends the loading state first, whatever its outcome.
    getContentHost().showContent();
    switch (taskId) {
      case TASK_ADD_TO_CART:
        if (result.succeeded()) {
          // Counts the items whose quantity is positive when the task finishes, using the same
          // test as addGroupToCart.
          int count = 0;
          for (ProductGroupItem item : items()) {
            if (quantityOf(item) > 0) {
              count++;
            }
          }
          showToastText(getResources().getQuantityString(R.plurals.toast_added_to_cart, count, count));
        } else {
          OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_add_to_cart_error, result.getError());
        }
        break;
      case TASK_SAVE:
        if (result.succeeded()) {
          // Clearing edited hides the save item, and the reload drops the items that were saved at
          // zero from the list.
          setEdited(false);
          showToastResource(R.string.toast_group_saved);
          getLoaderManager().restartLoader(0, null, this);
        } else {
          OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_group_save_error, result.getError());
        }
        break;
      case TASK_COPY:
        if (result.succeeded()) {
          // The copy is a new group; this page stays on the original.
          showToastResource(R.string.toast_group_copied);
        } else {
          OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_group_copy_error, result.getError());
        }
        break;
    }
  }

  @Override
  public void onTextEntered(TextInputDialog dialog, String tag, String text) {
    // Answers with another tag or with empty text are ignored; the checks run on the raw text and
    // only the name sent is trimmed, e.g. " Shop " is copied as "Shop".
    if (!"copy_group".equals(tag) || StringUtils.isNullOrEmpty(text)) {
      return;
    }
    // Names containing characters the manager reserves are refused before any task starts.
    if (ProductGroupManager.hasReservedChars(text)) {
      OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_bad_group_name, R.string.msg_bad_group_name);
      return;
    }
    getContentHost().showLoading();
    getTaskManager().startTask(ProductGroupManager.copyGroup(group.getId(), text.trim()), TASK_COPY);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The type check skips any list entry that is not a group item.
    Object item = parent.getItemAtPosition(position);
    if (item instanceof ProductGroupItem) {
      ProductDetailPage page = new ProductDetailPage();
      // The detail page opens from the product id alone, with the Group origin.
      page.setProductArgs(((ProductGroupItem) item).getId(), null, null);
      page.setOrigin(ProductDetailPage.Origin.Group);
      getNavigator().pushPageFromCurrent(page);
    }
  }

  @Override
  public QtyPickerView.QtyPickerViewCallbacks getQtyPickerCallbacks() {
    return qtyCallbacks;
  }

  @Override
  public void bindView(View view, ProductGroupItem item, boolean isSelected) {
    // The row's tag caches its holder, so outlets are connected only once per recycled view.
    ItemHolder holder = (ItemHolder) view.getTag();
    if (holder == null) {
      holder = new ItemHolder(view);
      view.setTag(holder);
    }
    // getPresenter supplies the image displayer for the row's picture.
    holder.bind(item, getPresenter());
  }

  private class ItemHolder {
    @UIOutlet(R.id.prod_img_view) ImageView imageView;
    @UIOutlet(R.id.prod_desc_view) TextView descriptionView;
    @UIOutlet(R.id.cust_pn_view) TextView partNumberView;
    @UIOutlet(R.id.qty_picker) QtyPickerView qtyPicker;

    ItemHolder(View view) {
      UIUtils.connectUIOutlets(view, this);
      qtyPicker.setCallbacks(qtyCallbacks);
    }

    void bind(ProductGroupItem item, ImageDisplayer displayer) {
      displayer.display(item.getImageUrl(), imageView);
      descriptionView.setText(item.getDescription());
      String cpn = item.getCustomerPartNumber();
      // The customer part number line is hidden when there is none.
      partNumberView.setVisibility(StringUtils.isNullOrEmpty(cpn) ? View.GONE : View.VISIBLE);
      partNumberView.setText(StringUtils.isNullOrEmpty(cpn) ? null : getString(R.string.your_pn, cpn));
      // A fresh picker model on every bind, so a recycled row always shows the current item's
      // quantity and editability.
      qtyPicker.setItem(buildPickerItem(item));
    }
  }

  private class QtyCallbacks implements QtyPickerView.QtyPickerViewCallbacks {
    @Override
    public void onQtyChanged(QtyPickerView.QtyPickerItem pickerItem, boolean userSpecified) {
      ProductGroupItem item = (ProductGroupItem) pickerItem.itemTag;
      // Writes only on a real change, e.g. 3 to 3 does nothing; a change redraws the list and
      // marks the page edited only when the group is editable.
      if (quantityOf(item) != pickerItem.quantity) {
        item.setQuantity(pickerItem.quantity);
        adapter.notifyDataSetChanged();
        if (isEditable()) {
          setEdited(true);
        }
      }
    }

    @Override
    public void showQtyPickerDialog(QtyPickerView.QtyPickerItem pickerItem) {
      // The dialog reports back to this fragment through QtyPickerDialog.Listener.
      QtyPickerDialog.show(getFragmentManager(), pickerItem, "QTY_PICKER_DLG", GroupDetailFragment.this);
    }

    @Override
    public QtyPickerView.QtyPickerItem getNextitem(QtyPickerView.QtyPickerItem pickerItem) {
      // Position is one past the item's index; past the end or for an index below 0 it returns
      // null, e.g. index 4 in a five-item list gives 5 and null.
      int position = adapter.indexOfItem((ProductGroupItem) pickerItem.itemTag) + 1;
      return position > 0 && position < adapter.getCount()
          ? buildPickerItem(adapter.getItem(position)) : null;
    }

    @Override
    public QtyPickerView.QtyPickerItem getPreviousItem(QtyPickerView.QtyPickerItem pickerItem) {
      int position = adapter.indexOfItem((ProductGroupItem) pickerItem.itemTag) - 1;
      // Returns null before the first item, e.g. index 0 gives -1 and null.
      return position >= 0 ? buildPickerItem(adapter.getItem(position)) : null;
    }
  }
}
