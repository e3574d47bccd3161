/*
 * Shows the products found by a quick pad search and lets the user pick one. The caller hands over
 * the query and the first page through setSearchState before the page is shown. onActivityCreated
 * then displays that list; if the page was recreated and only the saved query survives, it starts
 * a fresh search instead. Scrolling asks for more pages through onLoadMore, and onTaskFinished
 * either replaces the list or appends the new page before showResults refreshes the adapter and
 * the count label.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.ProductItemHolder;
import app.ui.list.PagingAdapter;
import toolbar.ToolbarConfig;
import com.welviro.oetouch.managers.ProductCart;
import com.welviro.oetouch.managers.ProductManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick pad's choice among several products matching its search: the results the quick pad
 * found, with further pages loaded as the list scrolls. Tapping a product adds it to the quick pad
 * and goes back to it.
 */
public class QuickPadSearchPage extends ApplicationPage implements AdapterView.OnItemClickListener,
    PagingAdapter.LoadMoreListener, PagingAdapter.ViewBinder<Product>, TaskManager.TaskManagerCallbacks {

  /**
   * Bundle key for the query. Only the query is saved, so after recreation the results have to be
   * fetched again.
   */
  private static final String KEY_QUERY = "qp_query";
  /**
   * Task ids tell onTaskFinished whether to append a page (TASK_LOAD_MORE) or replace the whole
   * list (TASK_SEARCH).
   */
  private static final int TASK_LOAD_MORE = 1;
  private static final int TASK_SEARCH = 2;

  @UIOutlet(R.id.title_view)
  private TextView titleView;

  @UIOutlet(R.id.search_count_label)
  private TextView searchCountLabel;

  @UIOutlet(R.id.list_view)
  private ListView listView;

  private String query;
  /**
   * All products loaded so far across pages. It stays null until setSearchState or a search result
   * fills it, and onActivityCreated uses that null to decide whether to search again.
   */
  private List<Product> products;
  /**
   * Paging state of the last page received. onLoadMore passes it back to searchProducts to ask for
   * the next page.
   */
  private PagingInfo pagingInfo;
  private PagingAdapter<Product> adapter;
  private int thumbnailSize;

  /**
   * Copies the product list, so later appends in onTaskFinished never change the caller's
   * ProductList. A null results, or a null product list, gives an empty list rather than null, so
   * onActivityCreated shows the empty list instead of searching again.
   */
  public void setSearchState(String query, Product.ProductList results) {
    this.query = query;
    this.products = results != null && results.getProducts() != null
        ? new ArrayList<>(results.getProducts()) : new ArrayList<Product>();
    this.pagingInfo = results != null ? results.getPagingInfo() : null;
  }

  /**
   * Sort order for searches: the signed-in user's default sort, otherwise by description.
   */
  private ProductManager.ProductSortOrder sortOrder() {
    User user = UserSessionManager.getUser();
    if (user != null && user.getDefaultProductSort() != null) {
      return user.getDefaultProductSort();
    }
    return ProductManager.ProductSortOrder.Description;
  }

  /**
   * Hands the whole accumulated list and the latest paging info to the adapter, then sets the
   * count label from the total the adapter reports.
   */
  private void showResults() {
    adapter.setPagedItems(products, pagingInfo);
    int count = adapter.getTotalCount();
    searchCountLabel.setText(UIUtils.getQuantityString(getResources(), R.plurals.products_found,
        R.string.no_products_found, count, count));
  }

  @Override
  protected void configureToolbar(ToolbarConfig toolbar) {
    toolbar.setTitle(R.string.title_quickpad);
    toolbar.setMenu(0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only the query is restored here. products stays null, which makes onActivityCreated run a
    // new search.
    if (savedInstanceState != null) {
      query = savedInstanceState.getString(KEY_QUERY);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflateViewWithContentHost(inflater, container, R.layout.page_product_search, R.id.content_host);
    getContentHost().setEmptyCaption(R.string.no_products_found);
    getContentHost().setEmptyImage(R.drawable.ic_search_empty);
    getContentHost().setErrorCaption(R.string.title_prod_search_error);
    titleView.setText(getString(R.string.search_results_for, StringUtils.emptyIfNull(query)));
    adapter = new PagingAdapter<>(getActivity(), R.layout.list_item_product, this, this);
    adapter.attachTo(listView);
    listView.setOnItemClickListener(this);
    // Thumbnails are 48dp, converted to pixels once here and reused by every row holder created in
    // bindView.
    thumbnailSize = UIUtils.dpToPixels(48, getActivity());
    getContentHost().setContentSource(adapter);
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registers this page for task results before any task is started below or in onLoadMore.
    getTaskManager().initManagerCallbacks(this);
    // Results handed over by setSearchState, even an empty list, are shown as they are. With
    // neither results nor a query, nothing is loaded.
    if (products != null) {
      showResults();
    } else if (!StringUtils.isNullOrEmpty(query)) {
      // Recreated without the results: search again for the same text.
      getContentHost().showLoading();
      getTaskManager().startTask(ProductManager.searchProducts(query, null, sortOrder(), null), TASK_SEARCH);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(KEY_QUERY, query);
  }

  @Override
  public void onLoadMore() {
    // No request is sent when nothing has been loaded yet or when the last page said there are no
    // more results.
    if (pagingInfo != null && pagingInfo.areMoreResults()) {
      getTaskManager().startTask(ProductManager.searchProducts(query, null, sortOrder(), pagingInfo), TASK_LOAD_MORE);
    }
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {
    // On failure the content host shows the search error. products and pagingInfo keep their
    // previous values, so a failed load-more leaves the pages already shown in place.
    if (!result.succeeded()) {
      getContentHost().setContentLoadingFailed(R.string.title_prod_search_error);
      return;
    }
    getContentHost().showContent();
    Product.ProductList page = (Product.ProductList) result.getValue();
    if (page == null) {
      return;
    }
    // A full search replaces the list and a load-more page is appended. The null check covers a
    // result that arrives before any list exists.
    if (taskId == TASK_SEARCH || products == null) {
      products = new ArrayList<>();
    }
    if (CollectionUtils.hasItems(page.getProducts())) {
      products.addAll(page.getProducts());
    }
    // The new paging info replaces the old one, so the next onLoadMore sends the latest state.
    pagingInfo = page.getPagingInfo();
    showResults();
  }

  @Override
  public void bindView(View view, Product product, boolean isSelected) {
    // The holder is cached in the row's tag, so it is built only once per row view and reused when
    // the list recycles that view.
    ProductItemHolder holder = (ProductItemHolder) view.getTag();
    if (holder == null) {
      holder = new ProductItemHolder(view, getPresenter(), thumbnailSize);
      // The add-to-cart button is hidden because tapping the row itself adds the product.
      holder.setAddToCartVisible(false);
      view.setTag(holder);
    }
    holder.bind(product);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Object item = parent.getItemAtPosition(position);
    // Positions holding anything other than a Product are ignored.
    if (item instanceof Product) {
      ProductCart.addProduct((Product) item);
      // The toast reports ProductCart.size() after the add, which is the cart's whole count and
      // not just this one product.
      int count = ProductCart.size();
      showToastText(getResources().getQuantityString(R.plurals.toast_qp_items_added, count, count));
      getNavigator().goBack();
    }
  }
}
