/*
 * The search criteria come from setSearchInfo, the arguments or the saved state. The sort order
 * comes from the saved state, the user's default or a drill rule. Loader 0 runs the search with
 * both, and each page of results goes into the paging adapter. When the adapter needs more,
 * onLoadMore asks that loader for the next page. New text from handleAction or a new sort from
 * SortDialog restarts the loader from its first page. scanHandled makes the jump from a scanned
 * code to a product happen at most once per search, including across recreation.
 */
package com.welviro.oetouch.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.codehaus.jackson.annotate.JsonIgnore;

import analytics.OrderSubmitNotifier;
import app.ui.ProductItemHolder;
import app.ui.list.PagingAdapter;
import menu.ActionMenuConfig;
import toolbar.ToolbarConfig;
import com.welviro.oetouch.managers.ProductManager;
import com.welviro.oetouch.managers.ProductManager.ProductSortOrder;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.util.JsonParcelable;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.List;

/**
 * Product search results: products matching typed or scanned text, or those of a category (drill)
 * or a promotion, paged as the list scrolls and sorted by the user's choice. A scanned code that
 * matches one product, or none, opens the product page for that code.
 */
public class ProductSearchPage extends ApplicationPage implements AdapterView.OnItemClickListener,
    LoaderManager.LoaderCallbacks<List<Product>>, PagingAdapter.LoadMoreListener,
    PagingAdapter.ViewBinder<Product> {

  /**
   * KEY_SEARCH_INFO is read from both the arguments and the saved state. KEY_SORT_ORDER holds the
   * enum name in the saved state but the int position in the dialog arguments.
   */
  private static final String KEY_SEARCH_INFO = "search_info";
  private static final String KEY_SORT_ORDER = "sort_order";
  private static final String KEY_SCAN_HANDLED = "scan_handled";

  /**
   * What to search for: text (typed, picked from a suggestion or scanned), a drill or a promo.
   */
  public static class SearchInfo extends JsonParcelable {
    /**
     * Keeps the Parcelable creator out of the JSON form that JsonParcelable writes.
     */
    @JsonIgnore
    public static final Parcelable.Creator<SearchInfo> CREATOR = JsonParcelable.creatorFor(SearchInfo.class);

    private String searchText;
    /**
     * Only a search marked as from a scan lets openScannedProduct jump to a product page.
     */
    private boolean fromScan;
    private String searchDrill;
    private String searchDrillName;
    private String searchPromo;
    private String searchPromoName;

    public String getSearchText() {
      return searchText;
    }

    public void setSearchText(String searchText) {
      this.searchText = searchText;
    }

    public boolean isFromScan() {
      return fromScan;
    }

    public void setFromScan(boolean fromScan) {
      this.fromScan = fromScan;
    }

    public String getSearchDrill() {
      return searchDrill;
    }

    public void setSearchDrill(String searchDrill) {
      this.searchDrill = searchDrill;
    }

    public String getSearchDrillName() {
      return searchDrillName;
    }

    public void setSearchDrillName(String searchDrillName) {
      this.searchDrillName = searchDrillName;
    }

    public String getSearchPromo() {
      return searchPromo;
    }

    public void setSearchPromo(String searchPromo) {
      this.searchPromo = searchPromo;
    }

    public String getSearchPromoName() {
      return searchPromoName;
    }

    public void setSearchPromoName(String searchPromoName) {
      this.searchPromoName = searchPromoName;
    }
  }

  /**
   * Sort choices for product results, listed by ProductSortOrder position.
   */
  public static class SortDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * The checked position, read from the arguments in onCreateDialog.
     */
    private int position;

    static void show(ProductSearchPage page, ProductSortOrder current) {
      SortDialog dialog = new SortDialog();
      Bundle args = new Bundle();
      // The dialog is given the list position, not the enum, to match the order of the sort-by
      // array.
      args.putInt(KEY_SORT_ORDER, current.getPosition());
      dialog.setArguments(args);
      // A target fragment is restored by the FragmentManager, so the choice still reaches this
      // page after a recreation.
      dialog.setTargetFragment(page, 0);
      dialog.show(page.getFragmentManager(), "product_sort");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      position = getArguments().getInt(KEY_SORT_ORDER);
      return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.action_sortby)
          .setSingleChoiceItems(R.array.product_search_sortbys, position, this)
          .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      if (getTargetFragment() instanceof ProductSearchPage) {
        // Maps the tapped index back to the enum through getPosition. If nothing matches, or the
        // target is not this page, the order stays as it is.
        for (ProductSortOrder order : ProductSortOrder.values()) {
          if (order.getPosition() == which) {
            ((ProductSearchPage) getTargetFragment()).changeSortOrder(order);
            return;
          }
        }
      }
    }
  }

  @UIOutlet(R.id.title_view)
  private TextView titleView;

  @UIOutlet(R.id.search_count_label)
  private TextView searchCountLabel;

  @UIOutlet(R.id.list_view)
  private ListView listView;

  private SearchInfo searchInfo;
  private ProductSortOrder sortOrder;
  /**
   * Saved with the page so a recreation does not open the scanned product a second time.
   */
  private boolean scanHandled;
  private PagingAdapter<Product> adapter;
  /**
   * Thumbnail size in pixels, computed in onCreateView and passed to each ProductItemHolder.
   */
  private int thumbnailSize;

  public void setSearchInfo(SearchInfo searchInfo) {
    this.searchInfo = searchInfo;
  }

  /**
   * True when any one of text, drill or promo is non-empty.
   */
  private boolean hasCriteria() {
    return searchInfo != null && (!StringUtils.isNullOrEmpty(searchInfo.getSearchText())
        || !StringUtils.isNullOrEmpty(searchInfo.getSearchDrill())
        || !StringUtils.isNullOrEmpty(searchInfo.getSearchPromo()));
  }

  private void changeSortOrder(ProductSortOrder order) {
    // Tapping the current order again does not reload.
    if (order != sortOrder) {
      sortOrder = order;
      getLoaderManager().restartLoader(0, null, this);
    }
  }

  /**
   * Starts a new search for the text, replacing the current criteria.
   */
  private void searchFor(String text, boolean fromScan) {
    // A fresh SearchInfo drops any drill or promo, so typed text replaces the category or
    // promotion view.
    SearchInfo info = new SearchInfo();
    info.setSearchText(text);
    info.setFromScan(fromScan);
    searchInfo = info;
    // Reset so openScannedProduct judges the new search afresh.
    scanHandled = false;
    showTitle();
    getLoaderManager().restartLoader(0, null, this);
  }

  /**
   * Drill name wins over promo name, which wins over the text; with none of them the title row is
   * hidden.
   */
  private void showTitle() {
    String title = null;
    if (searchInfo != null) {
      if (!StringUtils.isNullOrEmpty(searchInfo.getSearchDrill())) {
        title = searchInfo.getSearchDrillName();
      } else if (!StringUtils.isNullOrEmpty(searchInfo.getSearchPromo())) {
        title = searchInfo.getSearchPromoName();
      } else if (!StringUtils.isNullOrEmpty(searchInfo.getSearchText())) {
        title = getString(R.string.search_results_for, searchInfo.getSearchText());
      }
    }
    titleView.setText(title);
    titleView.setVisibility(StringUtils.isNullOrEmpty(title) ? View.GONE : View.VISIBLE);
  }

  private void showResultCount(int count) {
    // The count picks the plural, and zero picks the no-products string instead.
    searchCountLabel.setText(UIUtils.getQuantityString(getResources(), R.plurals.products_found,
        R.string.no_products_found, count, count));
  }

  private void openProduct(String partNumber, String upc, boolean fromScan) {
    ProductDetailPage page = new ProductDetailPage();
    page.setProductArgs(partNumber, upc, null);
    page.setFromScan(fromScan);
    page.setOrigin(ProductDetailPage.Origin.Search);
    getNavigator().pushPageFromCurrent(page);
  }

  /**
   * A scanned code goes straight to its product when the search finds one match, and to the
   * product page for the code itself when it finds none, where an unknown item can be requested.
   */
  private boolean openScannedProduct(List<Product> data) {
    // Does nothing unless the search came from a scan and this search has not yet been handled.
    if (searchInfo == null || !searchInfo.isFromScan() || scanHandled) {
      return false;
    }
    // Set before navigating, so coming back to this page or loading more results does not open the
    // product again.
    scanHandled = true;
    String code = searchInfo.getSearchText();
    if (data == null || data.isEmpty()) {
      // For example, a scanned code with no matches opens the product page with the code as both
      // part number and UPC.
      openProduct(code, code, true);
      return true;
    } else if (data.size() == 1) {
      // With exactly one match, the found product's id is opened and the scanned code is kept as
      // its UPC.
      openProduct(data.get(0).getProductId(), code, true);
      return true;
    }
    // With two or more matches the list stays so the user can choose.
    return false;
  }

  @Override
  protected void configureToolbar(ToolbarConfig toolbar) {
    toolbar.setTitle(R.string.title_product_search);
    toolbar.setMenu(R.menu.search_sort);
    toolbar.setMenuKind(ActionMenuConfig.MenuKind.Products);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state wins over arguments, so a recreated page keeps the search it had, including one
    // started later by handleAction.
    if (savedInstanceState != null) {
      searchInfo = savedInstanceState.getParcelable(KEY_SEARCH_INFO);
      String order = savedInstanceState.getString(KEY_SORT_ORDER);
      if (!StringUtils.isNullOrEmpty(order)) {
        sortOrder = ProductSortOrder.valueOf(order);
      }
      scanHandled = savedInstanceState.getBoolean(KEY_SCAN_HANDLED);
    } else if (searchInfo == null && getArguments() != null) {
      // Opened by the main activity for a search: the query text and any filters come as
      // arguments.
      Bundle args = getArguments();
      // The arguments may carry a full SearchInfo, a bare query, or both.
      searchInfo = args.getParcelable(KEY_SEARCH_INFO);
      String query = args.getString(SearchManager.QUERY);
      if (!StringUtils.isNullOrEmpty(query)) {
        if (searchInfo == null) {
          searchInfo = new SearchInfo();
        }
        // A query replaces any text in the SearchInfo from the arguments and is trimmed first.
        searchInfo.setSearchText(query.trim());
      }
    }
    // Only when no order was restored from saved state.
    if (sortOrder == null) {
      User user = UserSessionManager.getUser();
      // Uses the user's default sort, or Description when there is no user or no default.
      sortOrder = user != null && user.getDefaultProductSort() != null
          ? user.getDefaultProductSort() : ProductSortOrder.Description;
      // A drill is listed best by relevance within it.
      if (searchInfo != null && !StringUtils.isNullOrEmpty(searchInfo.getSearchDrill())
          && StringUtils.isNullOrEmpty(searchInfo.getSearchText())) {
        sortOrder = ProductSortOrder.RelevanceInCategory;
      }
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflateViewWithContentHost(inflater, container, R.layout.page_product_search, R.id.content_host);
    getContentHost().setEmptyCaption(R.string.no_products_found);
    getContentHost().setEmptyImage(R.drawable.ic_search_empty);
    getContentHost().setErrorCaption(R.string.title_prod_search_error);

    adapter = new PagingAdapter<>(getActivity(), R.layout.list_item_product, this, this);
    adapter.attachTo(listView);
    listView.setOnItemClickListener(this);
    // 48 dp converted to pixels for this screen's density.
    thumbnailSize = UIUtils.dpToPixels(48, getActivity());
    getContentHost().setContentSource(adapter);
    showTitle();
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initLoader keeps the loaded pages across a recreation instead of searching again.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (searchInfo != null) {
      outState.putParcelable(KEY_SEARCH_INFO, searchInfo);
    }
    // Written with toString and read back with valueOf in onCreate; onCreate always sets
    // sortOrder, so it is not null here.
    outState.putString(KEY_SORT_ORDER, sortOrder.toString());
    outState.putBoolean(KEY_SCAN_HANDLED, scanHandled);
  }

  @NonNull
  @Override
  public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
    // Nothing to search for gives an empty list rather than the whole catalogue.
    if (!hasCriteria()) {
      return NovoLoader.emptyListLoader(getContext());
    }
    // The loading state is shown only when a real search starts.
    getContentHost().showLoading();
    return ProductManager.loadSearchProducts(getActivity(), searchInfo.getSearchText(),
        searchInfo.getSearchDrill(), searchInfo.getSearchPromo(), sortOrder);
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Product>> loader, List<Product> data) {
    // A load error takes priority over any data the loader holds.
    Exception error = NovoLoader.getError(loader);
    if (error == null) {
      PagingInfo pagingInfo = NovoLoader.getPagingInfo(loader);
      // For example, a null paging info or a start index of 0 is the first page, while a start of
      // 50 is a later page.
      boolean firstPage = pagingInfo == null || pagingInfo.getStartIndex() <= 0;
      adapter.setPagedItems(data, pagingInfo);
      getContentHost().showContent();
      int total = adapter.getTotalCount();
      showResultCount(total);
      // The search is reported once per text search, on its first page, with the total count;
      // drill and promo searches are not reported.
      if (firstPage && hasCriteria() && !StringUtils.isNullOrEmpty(searchInfo.getSearchText())) {
        OrderSubmitNotifier.notifySearch(searchInfo.getSearchText(), "Products", total, getContext());
      }
      // Runs after the list is filled, so with several matches the results are already shown.
      openScannedProduct(data);
    } else if (searchInfo != null && searchInfo.isFromScan() && !scanHandled) {
      // A code the search cannot take is still looked up as a product.
      openScannedProduct(null);
    } else {
      // A "Please narrow your search" message is shown as it is; any other error shows the page's
      // error caption.
      String message = error.getMessage();
      if (message != null && message.contains("Please narrow your search")) {
        getContentHost().setContentLoadingFailed(message);
      } else {
        getContentHost().showError();
      }
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Product>> loader) {
    // Clearing the adapter drops the rows of the released loader's data.
    adapter.setItems(null);
    showResultCount(0);
  }

  @Override
  public void onLoadMore() {
    // Null before onActivityCreated starts loader 0, and then there is nothing to page.
    Loader<Object> loader = getLoaderManager().getLoader(0);
    if (loader != null) {
      NovoLoader.loadMoreResults(loader);
    }
  }

  @Override
  public void bindView(View view, Product product, boolean isSelected) {
    // The holder is cached in the view's tag, so recycled rows reuse it instead of building it
    // again.
    ProductItemHolder holder = (ProductItemHolder) view.getTag();
    if (holder == null) {
      holder = new ProductItemHolder(view, getPresenter(), thumbnailSize);
      // Results rows never show the add-to-cart control.
      holder.setAddToCartVisible(false);
      view.setTag(holder);
    }
    holder.bind(product);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The paging footer row has no product.
    Object item = parent.getItemAtPosition(position);
    // Taps on rows that are not products, such as the paging row, are ignored.
    if (item instanceof Product) {
      openProduct(((Product) item).getProductId(), null, false);
    }
  }

  /**
   * Text from the toolbar search or the hardware scanner starts a new search on this page.
   */
  @Override
  public boolean handleAction(String action) {
    // Empty text is not consumed and goes to the caller's default handling.
    if (StringUtils.isNullOrEmpty(action)) {
      return false;
    }
    // The text is always marked as not from a scan, so no direct product jump follows.
    searchFor(action.trim(), false);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_sort) {
      // The dialog reports the choice back through changeSortOrder.
      SortDialog.show(this, sortOrder);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
