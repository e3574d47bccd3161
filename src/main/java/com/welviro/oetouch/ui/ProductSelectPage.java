/*
 * Lets the user find a product by text and pick it for the advanced order search. Submitting the
 * search field restarts loader 0, which runs a product search sorted by description (or returns an
 * empty list for blank text) and feeds a paging adapter. The adapter asks for further pages
 * through onLoadMore. Choosing a row goes back and hands the product to the OrderSearchAdvPage
 * found among the current fragments. The starting text comes from setSearchText and is put into
 * the field only on first creation.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.ProductItemHolder;
import app.ui.list.ItemAdapter;
import app.ui.list.PagingAdapter;
import toolbar.ToolbarConfig;
import app.util.AllCapsFilter;
import com.welviro.oetouch.managers.ProductManager;
import com.welviro.oetouch.model.Product;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.List;

public class ProductSelectPage extends ApplicationPage implements
    AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
    LoaderManager.LoaderCallbacks<List<Product>>, PagingAdapter.LoadMoreListener {

  @UIOutlet(R.id.search_text_input)
  private EditText searchTextInput;

  @UIOutlet(R.id.list_view)
  private ListView listView;

  private PagingAdapter<Product> productAdapter;
  /**
   * 48dp converted to pixels in onCreateView and passed to every ProductItemHolder.
   */
  private int itemHeight;
  private String searchText;

  /**
   * Each row's holder is created once, stored in the view tag and reused when the row view is
   * recycled; its add-to-cart control is hidden on this page.
   */
  private PagingAdapter<Product> createProductAdapter() {
    return new PagingAdapter<>(
        getActivity(),
        R.layout.list_item_product,
        this,
        new ItemAdapter.ViewBinder<Product>() {
          @Override
          public void bindView(View view, Product product, boolean isSelected) {
            ProductItemHolder itemHolder = (ProductItemHolder) view.getTag();
            if (itemHolder == null) {
              itemHolder = new ProductItemHolder(view, getPresenter(), itemHeight);
              itemHolder.setAddToCartVisible(false);
              view.setTag(itemHolder);
            }
            itemHolder.bind(product);
          }
        });
  }

  /**
   * Asks loader 0 for its next page; nothing happens when no search has created the loader yet.
   */
  private void loadMore() {
    Loader<List<Product>> loader = getLoaderManager().getLoader(0);
    if (loader != null) {
      NovoLoader.loadMoreResults(loader);
    }
  }

  /**
   * Goes back first and then gives the product to the first OrderSearchAdvPage in the fragment
   * list; if none is found the product is not passed on.
   */
  private void onProductSelected(Product selIt) {
    if (selIt == null) return;
    getNavigator().goBack();
    List<Fragment> fragments = getFragmentManager().getFragments();
    for (Fragment f : fragments) {
      if (f instanceof OrderSearchAdvPage) {
        ((OrderSearchAdvPage) f).applyProduct(selIt);
        break;
      }
    }
  }

  @Override
  protected void configureToolbar(ToolbarConfig toolbar) {
    toolbar.setTitle(R.string.title_order_search_adv_prd_sel);
  }

  @Override
  public void onLoadMore() {
    loadMore();
  }

  /**
   * The paging info goes to the adapter together with the items, so that it can request more
   * pages.
   */
  @Override
  public void onLoadFinished(@NonNull Loader<List<Product>> loader, List<Product> data) {
    Throwable error = NovoLoader.getError(loader);
    if (error == null) {
      productAdapter.setPagedItems(data, NovoLoader.getPagingInfo(loader));
      getContentHost().showContent();
    } else {
      getContentHost().showError();
    }
  }

  /**
   * The query is read from the field itself rather than from searchText. Null or empty text yields
   * an empty-list loader without showing the loading state.
   */
  @NonNull
  @Override
  public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
    Loader<List<Product>> loader;
    String text = searchTextInput.getText().toString();
    if (!StringUtils.isNullOrEmpty(text)) {
      loader = ProductManager.loadSearchProducts(
          getActivity(),
          text, null, null,
          ProductManager.ProductSortOrder.Description);
      getContentHost().showLoading();
    } else {
      loader = NovoLoader.emptyListLoader(getContext());
    }
    return loader;
  }

  public void setSearchText(String searchText) {
    this.searchText = searchText;
  }

  /**
   * The loader is reconnected only on restore; on a first visit nothing loads until the user
   * submits a search.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      getLoaderManager().initLoader(0, null, this);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      searchText = savedInstanceState.getString("search_text");
    }
  }

  /**
   * The field is filled from searchText only on fresh creation; on restore the EditText keeps the
   * text it saved itself.
   */
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflateViewWithContentHost(inflater, container, R.layout.page_order_search_adv_prd_sel, R.id.content_host);
    productAdapter = createProductAdapter();
    productAdapter.attachTo(listView);
    listView.setOnItemClickListener(this);
    getContentHost().setContentSource(productAdapter);
    itemHeight = UIUtils.dpToPixels(48, getActivity());
    searchTextInput.setOnEditorActionListener(this);
    UIUtils.requestFocus(searchTextInput, getContext());
    if (savedInstanceState == null) {
      searchTextInput.setText(searchText);
    }
    AllCapsFilter.applyAllCaps(getContext(), searchTextInput);
    return v;
  }
  
  /**
   * On a search action the loader is destroyed before initLoader is called, because initLoader
   * alone would reuse the existing loader and its old query. Returning true consumes the action.
   */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (UIUtils.isSearchAction(actionId, event)) {
      UIUtils.clearFocus(searchTextInput, getActivity());
      getLoaderManager().destroyLoader(0);
      getLoaderManager().initLoader(0, null, this);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Rows without an item id are ignored.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (id != AdapterView.INVALID_ROW_ID) {
      UIUtils.clearFocus(searchTextInput, getActivity());
      onProductSelected((Product) parent.getItemAtPosition(position));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (searchText != null)
      outState.putString("search_text", searchText);
  }

  /**
   * When the loader is reset the list is emptied and the content view is shown.
   */
  @Override
  public void onLoaderReset(@NonNull Loader<List<Product>> loader) {
    getContentHost().showContent();
    productAdapter.setItems(null);
  }
}
