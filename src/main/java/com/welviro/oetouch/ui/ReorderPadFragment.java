/*
 * Shows a searchable, sortable, paged list of products, gives each row a quantity picker, and
 * sends the chosen quantities to the cart as one task. A single loader with id 0 fetches products
 * for the current search text and sort order. onLoadFinished hands the pages to the PagingAdapter
 * and drops quantities for products that are no longer listed. Quantities are kept in
 * orderQuantities, keyed by product id: the picker callbacks write them, buildPickerItem reads
 * them back when rows bind, and they are cleared after an add-to-cart task finishes or a load
 * fails. Sort order and quantities are carried across recreation in the saved instance state.
 */
package com.welviro.oetouch.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.list.ItemAdapter;
import app.ui.list.PagingAdapter;
import dialogs.QtyPickerDialog;
import app.ui.ProductHolder;
import image.cache.ImageDisplayer;
import toolbar.ToolbarConfig;
import app.util.AllCapsFilter;
import app.util.NumberFormats;
import app.util.UomQuantityMap;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.ProductManager;
import com.welviro.oetouch.managers.ProductManager.ProductSortOrder;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.ReorderPadInfo;
import com.welviro.oetouch.ui.views.ClearableEditText;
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

public class ReorderPadFragment extends ApplicationPage
		implements ItemAdapter.ViewBinder<Product>, QtyPickerDialog.Listener,
					AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<Product>>,
					TaskManager.TaskManagerCallbacks, TextView.OnEditorActionListener,
					ClearableEditText.OnTextClearedListener, PagingAdapter.LoadMoreListener {

	/**
	 * Bundle key for the sort order, used by both the fragment and SortByDialog. The value is
	 * written with toString and read back with valueOf, so the two must agree.
	 */
	private static final String SORT_BY_KEY = "sorbty";
	private static final String ORDER_QTYS_KEY = "order_qtys";

	/**
	 * Task id passed to startTask and matched in onTaskFinished, which sends the result to
	 * onAddToCartResult.
	 */
	private static final int ADD_TO_CART_TASK = 1;

	/**
	 * Single-choice dialog for the sort order. It holds no reference to the fragment; when a
	 * choice is made it looks up the navigator's current page through MainActivity.
	 */
	public static class SortByDialog extends DialogFragment
				implements	DialogInterface.OnClickListener {

		private ProductSortOrder sortOrder = ProductSortOrder.MostPopular;

		/**
		 * Maps each sort order to its row position in R.array.reorderpad_sortbys, so the array
		 * entries must be in this order. Any other value falls back to row 0. The onClick loop
		 * inverts this mapping; for example, tapping row 3 selects LastDate.
		 */
		private int sortOrderIndex(ProductSortOrder sortOrder) {
			switch(sortOrder) {

				case MostPopular:
					return 0;

				case Description:
					return 1;

				case DescriptionDesc:
					return 2;

				case LastDate:
					return 3;

				case LastDateDesc:
					return 4;
			}

			return 0;
		}

		public void setSortOrder(ProductSortOrder sortOrder) {
			this.sortOrder = sortOrder;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed first, so it closes even when the current page is not a
			// reorder pad and nothing else happens.
			dialog.dismiss();

			FragmentActivity activity = getActivity();
			if (activity instanceof MainActivity) {
				MainActivity main = (MainActivity)activity;

				ApplicationPage page = main.getNavigator().getCurrentPage();
				if (page instanceof ReorderPadFragment) {
					ReorderPadFragment fragment = (ReorderPadFragment)page;

					//
					// Find the selected sort order
					//
					for (ProductSortOrder sortOrder : ProductSortOrder.values()) {
						if (sortOrderIndex(sortOrder) == which) {
							// Writes the fragment's field directly. restartLoader then calls
							// onCreateLoader, which reads the new sortOrder when it builds the
							// query.
							fragment.sortOrder = sortOrder;

							//
							// Reload the list
							//
							fragment.getLoaderManager().restartLoader(0, null, fragment);
							return;
						}
					}
				}
			}
		}

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// On recreation the framework builds a new dialog instance, so any value given through
			// setSortOrder is lost. The saved value restores it instead.
			if (savedInstanceState != null) {
				sortOrder = ProductSortOrder.valueOf(savedInstanceState.getString(SORT_BY_KEY));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.action_sortby)
					.setSingleChoiceItems(R.array.reorderpad_sortbys, sortOrderIndex(sortOrder), this);

			return builder.create();
		}

		@Override
		public void onSaveInstanceState(@NonNull Bundle outState) {
			super.onSaveInstanceState(outState);

			outState.putString(SORT_BY_KEY, sortOrder.toString());
		}
	}

	@UIOutlet(R.id.search_text_input)
	private ClearableEditText searchInput;

	@UIOutlet(R.id.list_view)
	private ListView listView;

	@UIOutlet(R.id.search_count_label)
	private TextView searchCountLabel;

	/**
	 * Never null after onCreate, which defaults it to MostPopular.
	 */
	private ProductSortOrder sortOrder;
	/**
	 * Chosen quantity and unit per product id. An entry exists only after a picker has reported a
	 * change. Entries are removed for products that drop out of a successful load.
	 */
	private UomQuantityMap orderQuantities;

	/**
	 * Created in onCreateView and shared by every row's picker through ProductViewHolder.
	 */
	private QtyPickerView.QtyPickerViewCallbacks qtyPickerCallbacks;
	private PagingAdapter<Product> adapter;
	/**
	 * Thumbnail edge length in pixels: 48dp converted for the screen density, for example 96 px at
	 * density 2.0.
	 */
	private int thumbnailSize;

	/**
	 * Passes count twice, together with a plural resource and a separate string resource for zero
	 * results.
	 */
	private void showResultCount(int count) {

		String text = UIUtils.getQuantityString(getResources(),
												R.plurals.products_found, R.string.no_products_found,
												count, count);

		searchCountLabel.setText(text);
	}

	/*
	 ****************************************************************************
	 *
	 * INITIALIZATION
	 *
	 ****************************************************************************
	 */

	@Override
	protected void configureToolbar(ToolbarConfig toolbar) {
		toolbar.setTitle(R.string.title_reorderpad);
		toolbar.setMenu(R.menu.reorderpad);
	}

	/*
	 ****************************************************************************
	 *
	 * LIFECYCLE METHODS
	 *
	 ****************************************************************************
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset before the bundle is read, so a missing or empty saved value falls through to the
		// MostPopular default below.
		sortOrder = null;

		if (savedInstanceState != null) {
			String value = savedInstanceState.getString(SORT_BY_KEY);
			if (!StringUtils.isNullOrEmpty(value)) {
				sortOrder = ProductSortOrder.valueOf(value);
			}

			orderQuantities = savedInstanceState.getParcelable(ORDER_QTYS_KEY);
		}

		if (sortOrder == null) {
			sortOrder = ProductSortOrder.MostPopular;
		}

		if (orderQuantities == null) {
			orderQuantities = new UomQuantityMap();
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The @UIOutlet fields, such as searchInput and listView, are used right after this call,
		// so inflation must have filled them before it returns.
		View result = super.inflateViewWithContentHost(inflater,
														container,
														R.layout.page_reorderpad,
														R.id.content_host);

		searchInput.setOnEditorActionListener(this);
		searchInput.setOnTextClearedListener(this);

		AllCapsFilter.applyAllCaps(getContext(), searchInput);

		this.qtyPickerCallbacks = new ReorderPadQtyCallbacks();

		this.adapter = createAdapter();
		this.adapter.attachTo(listView);

		this.listView.setOnItemClickListener(this);

		thumbnailSize = UIUtils.dpToPixels(48, getActivity());

		// The content host switches between loading, content and failure states for this adapter's
		// list.
		getContentHost().setContentSource(this.adapter);

		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loader id 0 is the only loader; restartLoader, getLoader and loadMore all use the
		// same id.
		getLoaderManager().initLoader(0, null, this);
		this.getTaskManager().initManagerCallbacks(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Safe to dereference because onCreate always assigns sortOrder.
		outState.putString(SORT_BY_KEY, sortOrder.toString());
		outState.putParcelable(ORDER_QTYS_KEY, orderQuantities);
	}

	private PagingAdapter<Product> createAdapter() {
		// The fragment is passed twice because it serves as both the ViewBinder (bindView) and the
		// LoadMoreListener (onLoadMore).
		return new PagingAdapter<>(getActivity(),
										R.layout.list_item_reorderpad,
										this, this);
	}

	/*
	 ****************************************************************************
	 *
	 * LOADER MANAGER
	 *
	 ****************************************************************************
	 */

	@Override
	@NonNull
	public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
		// Every create or restart shows the loading state first. onLoadFinished or onLoaderReset
		// later switches back to the content.
		getContentHost().showLoading();

		// The search text is read only when the loader is created. Typed changes take effect on
		// the next restart, which the search action or clearing the field triggers.
		String searchKey = StringUtils.emptyIfNull(UIUtils.getText(searchInput));

		return ProductManager.loadProductsBySearch(getActivity(), sortOrder, searchKey);
	}

	@Override
	public void onLoadFinished(@NonNull Loader<List<Product>> loader, List<Product> data) {

		if (NovoLoader.getError(loader) == null) {
			if (CollectionUtils.hasItems(data)) {
				// Keep order quantities only for products that are still listed
				List<String> productIds = new ArrayList<>(orderQuantities.keySet());

				// Ids still in the list after this loop are stale. For example, stored quantities
				// for A, B and C with results B and D leave A and C to be removed.
				for (Product product : data) {
					productIds.remove(product.getProductId());
				}

				for (String productId : productIds) {
					orderQuantities.remove(productId);
				}
			}
			else {
				// An empty result keeps no quantities at all.
				orderQuantities.clear();
			}

			// Paging info from the loader tells the adapter whether more pages can be requested
			// through onLoadMore.
			adapter.setPagedItems(data, NovoLoader.getPagingInfo(loader));
			getContentHost().showContent();
		}
		else {
			// On failure the list is not replaced, but the quantities are dropped and the rows
			// redrawn so the pickers match what addToCart would send.
			orderQuantities.clear();
			adapter.notifyDataSetChanged();
			getContentHost().setContentLoadingFailed(R.string.msg_reorderpad_error);
		}

		// The count comes from the adapter. After a failure the list is not replaced, so the count
		// is of whatever the adapter still holds.
		showResultCount(adapter.getTotalCount());
	}

	@Override
	public void onLoaderReset(@NonNull Loader<List<Product>> loader) {
		// Rows and quantities are cleared together, so no picker keeps a value for a product that
		// is gone.
		getContentHost().showContent();
		orderQuantities.clear();
		adapter.setItems(null);
		showResultCount(0);
	}

	/*
	 ****************************************************************************
	 *
	 * SEARCH LOGIC
	 *
	 ****************************************************************************
	 */

	private void loadMore() {
		// Looks up the only loader, id 0. When none exists, the request is ignored.
		Loader<Object> loader = getLoaderManager().getLoader(0);

		if (loader != null) {
			NovoLoader.loadMoreResults(loader);
		}
	}

	/*
	 ****************************************************************************
	 *
	 * QUANTITY PICKER METHODS
	 *
	 ****************************************************************************
	 */

	private QtyPickerView.QtyPickerItem buildPickerItem(Product product) {
		// A product with no stored entry gets a temporary zero quantity in its sales default unit.
		// This entry is not stored, so addToCart skips the product until its picker reports a
		// change.
		ProductUOMTable.UOM orderQty = orderQuantities.get(product.getProductId());
		ProductUOMTable uomTable = product.getUomTable();
		if (orderQty == null) {
			orderQty = new ProductUOMTable.UOM();
			if (uomTable != null) {
				ProductUOMTable.UOM defaultUOM = uomTable
					.getDefaultUom(ProductUOMTable.DefaultType.Sales);
				orderQty.setUom(defaultUOM.getUom());
			}
			orderQty.setQuantity(0);
		}

		QtyPickerView.QtyPickerItem item = new QtyPickerView.QtyPickerItem();
		item.itemTag = product;
		item.imageUrl = product.getThumbnailURL();
		item.description = product.getDescription();
		item.quantity = orderQty.getQuantity();
		item.uom = orderQty.getUom();
		// Without a UOM table, the picker gets no unit choices and a null unit.
		item.uomChoices = uomTable != null ? uomTable.getUoms() : null;

		return item;
	}

	/*
	 ****************************************************************************
	 *
	 * EVENT HANDLING METHODS
	 *
	 ****************************************************************************
	 */

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (UIUtils.isSearchAction(actionId, event)) {
			UIUtils.clearFocus(searchInput, getActivity());

			// Restart rather than init, so a new loader is built with the current text and sort
			// order.
			getLoaderManager().restartLoader(0, null, this);

			return true;
		}

		return false;
	}

	@Override
	public void onTextCleared(ClearableEditText view) {
		// The x button on the search text input was clicked
		// reload the search

		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Rows whose id is -1 are not opened as products.
		if(id != -1L) {
			Product product = (Product)parent.getItemAtPosition(position);

			ProductDetailPage page = new ProductDetailPage();
			// Only the product id is passed on; the detail page is told it was opened from the
			// reorder pad.
			page.setProductArgs(product.getProductId(), null, null);
			page.setOrigin(ProductDetailPage.Origin.ReorderPad);

			getNavigator().pushPageFromCurrent(page);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {

			case R.id.menu_sort:
				showSortDialog();
				return true;

			case R.id.menu_add_to_cart:
				addToCart();
				return true;

		}

		return super.onOptionsItemSelected(item);
	}

	private void showSortDialog() {
		SortByDialog dialog = new SortByDialog();
		dialog.setSortOrder(sortOrder);
		dialog.show(getFragmentManager(), "sorbty");
	}

	private void addToCart() {
		// Only products currently in the adapter that have a stored entry become cart lines. The
		// entry's unit code is looked up in the product's UOM table; a product without a table
		// sends a null unit.
		List<CartManager.CartLine> cartLines = new ArrayList<>();

		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			Object item = adapter.getItem(i);

			if (item instanceof Product) {
				Product product = (Product)item;

				ProductUOMTable.UOM orderQty = orderQuantities.get(product.getProductId());
				if (orderQty != null) {
					int totalQty = orderQty.getQuantity();
					ProductUOMTable.UOM overrideUOM = product.getUomTable() != null ? product.getUomTable().findUom(orderQty.getUom()) : null;

					cartLines.add(new CartManager.CartLine(product, totalQty, overrideUOM));
				}
			}
		}

		// No task starts when nothing was picked, so onAddToCartResult runs only after a real
		// request.
		if (cartLines.size() > 0) {
			this.getTaskManager().startTask(CartManager.addLines(cartLines), ADD_TO_CART_TASK);
		}
	}

	@Override
	public void onTaskFinished(int taskId, NovoTaskResult result) {

		switch(taskId) {

			case ADD_TO_CART_TASK:
				onAddToCartResult(result);
				break;
		}
	}

	private void onAddToCartResult(NovoTaskResult result) {
		if (result.succeeded()) {
			// The toast counts stored entries, read before they are cleared below.
			int numProducts = orderQuantities.size();
			showToastText(getResources().getQuantityString(R.plurals.toast_added_to_cart,
														numProducts, numProducts));
		}
		else {
			OptionDialog.showErrorMessage(getFragmentManager(),
											R.string.title_add_to_cart_error,
											result.getError());
		}

		// Quantities are cleared whether the task succeeded or failed. The rows are then redrawn
		// so every picker shows zero again.
		orderQuantities.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public QtyPickerView.QtyPickerViewCallbacks getQtyPickerCallbacks() {
		return this.qtyPickerCallbacks;
	}

	/**
	 * Lets a picker step to neighbouring products and write quantities back. Stepping uses the
	 * adapter's current order, so it follows the chosen sort.
	 */
	private class ReorderPadQtyCallbacks implements QtyPickerView.QtyPickerViewCallbacks {

		@Override
		public QtyPickerView.QtyPickerItem getNextitem(QtyPickerView.QtyPickerItem currentItem) {

			Product currentProduct = (Product)currentItem.itemTag;

			int currentPos = adapter.indexOfItem(currentProduct);
			int nextPos = currentPos + 1;

			// Returns null past the last loaded row, which ends forward stepping.
			if (nextPos < adapter.getCount()) {
				Product product = adapter.getItem(nextPos);
				return buildPickerItem(product);
			}

			return null;
		}

		@Override
		public QtyPickerView.QtyPickerItem getPreviousItem(QtyPickerView.QtyPickerItem currentItem) {
			Product currentProduct = (Product)currentItem.itemTag;

			int currentPos = adapter.indexOfItem(currentProduct);
			int previousPos = currentPos - 1;

			// Returns null before the first row, which ends backward stepping.
			if (previousPos >= 0) {
				Product product = adapter.getItem(previousPos);
				return buildPickerItem(product);
			}

			return null;
		}

		@Override
		public void onQtyChanged(QtyPickerView.QtyPickerItem item, boolean userChangedQty) {
			Product product = (Product)item.itemTag;

			// A fresh UOM copies the item's quantity and unit. Later edits to the item do not
			// change the stored entry until they are reported again.
			ProductUOMTable.UOM orderQty = new ProductUOMTable.UOM();
			orderQty.setQuantity(item.quantity);
			orderQty.setUom(item.uom);

			orderQuantities.put(product.getProductId(), orderQty);

			// Redraws the rows so the one behind the picker shows the new quantity.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void showQtyPickerDialog(QtyPickerView.QtyPickerItem item) {
			// The fragment itself listens for the dialog's result as a QtyPickerDialog.Listener.
			QtyPickerDialog.show(getFragmentManager(),
										item, "QTY_PICKER_DLG",
										ReorderPadFragment.this);
		}
	}

	/**
	 * Keeps a row's views in the view tag. The constructor wires the shared picker callbacks once
	 * per row view, and bind refreshes every field for the product now in that row.
	 */
	private class ProductViewHolder extends ProductHolder {

		@UIOutlet(R.id.qty_picker)
		public QtyPickerView qtyPicker;

		@UIOutlet(R.id.last_sale_view)
		public TextView lastSaleView;

		public ProductViewHolder(View view,
								 ImageDisplayer imageLoader,
								 int thumbnailSize) {

			super(view, imageLoader, thumbnailSize);

			qtyPicker.setCallbacks(qtyPickerCallbacks);
		}

		/**
		 * Without reorder info, the quantity becomes "0" and the date stays empty, which selects
		 * the shorter string. Without a UOM table, the unit falls back to "ea". For example,
		 * quantity 12, lowest unit CS and a date use value_last_sale_dt with 12, CS and the
		 * formatted date.
		 */
		private void bindLastSale(Product product) {
			ReorderPadInfo info = product.getReorderPadInfo();

			String date = "";
			String qty = "";

			if (info != null) {
				date = NumberFormats.formatDate(info.getLastDate());
				qty = NumberFormats.formatInteger(info.getLastQty());
			}

			ProductUOMTable uomTable = product.getUomTable();

			String uom;
			if (uomTable != null) {
				uom = uomTable.getLowestUom().getUom();
			}
			else {
				uom = "ea";
			}

			if (StringUtils.isNullOrEmpty(qty)) {
				qty = "0";
			}

			if (StringUtils.isNullOrEmpty(date)) {
				lastSaleView.setText(getResources().getString(R.string.value_last_sale,
																qty, uom));
			}
			else {
				lastSaleView.setText(getResources().getString(R.string.value_last_sale_dt,
																qty, uom, date));
			}
		}

		public void bind(Product product) {
			bindImage(product.getThumbnailURL());
			bindDescription(product.getDescription());
			bindUnitPrice(product);
			bindProductAvailability(product);
			bindShipAvailability(product);
			bindPartNumber(product.getCustomerPartNumber());
			bindLastSale(product);

			// The picker state is rebuilt from orderQuantities on every bind, so a recycled row
			// never keeps another product's quantity.
			qtyPicker.setItem(buildPickerItem(product));
		}
	}

	/*
	 ****************************************************************************
	 *
	 * ViewBinder IMPLEMENTATION METHODS
	 *
	 ****************************************************************************
	 */

	@Override
	public void bindView(View view, Product itemData, boolean isSelected) {

		// Recycled rows arrive with their holder already in the tag; only new row views build one.
		ProductViewHolder holder = (ProductViewHolder)view.getTag();

		if (holder == null) {
			holder = new ProductViewHolder(view, getPresenter(), thumbnailSize);

			view.setTag(holder);
		}

		holder.bind(itemData);
	}
}
