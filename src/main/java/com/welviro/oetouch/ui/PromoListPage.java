/*
 * Shows a list of promotions from a loader, sorted case-insensitively by description, and opens a
 * product search for the promo a user taps. onCreateView inflates the layout and builds the
 * adapter, which feeds both the list view and the content host. onActivityCreated then starts the
 * loader, and creating it switches the host to its loading state. When loading ends, the host
 * shows either the sorted items or an error, and a loader reset empties the list.
 */
package com.welviro.oetouch.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.list.ItemAdapter;
import app.ui.TwoLineHolder;
import app.data.PromoLoader;
import toolbar.ToolbarConfig;

import com.welviro.oetouch.model.PromoInfo;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PromoListPage extends ApplicationPage implements AdapterView.OnItemClickListener,
    ItemAdapter.ViewBinder<PromoInfo>, LoaderManager.LoaderCallbacks<List<PromoInfo>> {

  @UIOutlet(R.id.list_view) private ListView listView;

  private ItemAdapter<PromoInfo> adapter;

  private ItemAdapter<PromoInfo> createAdapter() {
    return new ItemAdapter<>(getActivity(), R.layout.list_item_promo, this);
  }

  /**
   * Null promos and null descriptions both compare as the empty string, so they sort ahead of any
   * real description; for example null, "beta", "Alpha" end up as null, "Alpha", "beta".
   */
  private static class DescriptionComparator implements Comparator<PromoInfo> {
    private String descriptionOf(PromoInfo promo) {
      if (promo == null) {
        return "";
      }
      String description = promo.getDescription();
      return description == null ? "" : description;
    }

    @Override public int compare(PromoInfo o1, PromoInfo o2) {
      return descriptionOf(o1).compareToIgnoreCase(descriptionOf(o2));
    }
  }

  /**
   * The promo's family and description become the search criteria, and the search page is pushed
   * on top of this one.
   */
  private void openProductSearch(PromoInfo promoInfo) {
    ProductSearchPage.SearchInfo searchInfo = new ProductSearchPage.SearchInfo();
    searchInfo.setSearchPromo(promoInfo.getFamily());
    searchInfo.setSearchPromoName(promoInfo.getDescription());

    ProductSearchPage searchPage = new ProductSearchPage();
    searchPage.setSearchInfo(searchInfo);

    getNavigator().pushPageFromCurrent(searchPage);
  }

  @Override protected void configureToolbar(ToolbarConfig config) {
    config.setTitle(R.string.title_promos);
    config.setMenu(R.menu.cart_only);
  }

  @Override public void onLoadFinished(
      @NonNull Loader<List<PromoInfo>> loader, List<PromoInfo> data) {
    // The outcome is read from the loader, not from data; on failure the adapter keeps whatever
    // items it already had.
    Exception error = NovoLoader.getError(loader);
    if (error == null) {
      // Sort promos by description
      Collections.sort(data, new DescriptionComparator());
      // The sort above reorders the loader's list in place, so the adapter receives that same list
      // in description order.
      adapter.setItems(data);
      getContentHost().showContent();
    } else {
      getContentHost().showError();
    }
  }

  @Override public void bindView(View view, PromoInfo promoInfo, boolean firstOfSection) {
    TwoLineHolder holder = TwoLineHolder.fromView(view);
    holder.title.setText(promoInfo.getDescription());
    Integer productCount = promoInfo.getProductCount();
    Resources res = getResources();
    // The product count is passed unchanged as the format argument of the label string.
    holder.subtitle.setText(res.getString(R.string.promo_prd_ct_label, productCount));
  }

  @Override public @NonNull Loader<List<PromoInfo>> onCreateLoader(int id, Bundle args) {
    // The loading state shows only when a new loader is created, not when initLoader reconnects to
    // an existing one.
    getContentHost().showLoading();
    return PromoLoader.loadPromos(getActivity());
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Id 0 is the only loader this page uses, and passing this routes all three loader callbacks
    // back here.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the view.
    View view = inflateViewWithContentHost(inflater, container, R.layout.simple_list,
        R.id.content_host);

    // Create the adapter.
    adapter = createAdapter();

    // Configure the list view.
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);

    // Configure the content host.
    ContentHost contentHost = getContentHost();
    contentHost.setEmptyCaption(R.string.no_promos_found);
    contentHost.setEmptyImage(R.drawable.ic_promos_empty);
    contentHost.setErrorCaption(R.string.msg_promos_error);
    contentHost.setContentSource(adapter);

    return view;
  }

  @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The item is fetched by position through the list view, and a null item is ignored.
    PromoInfo promoInfo = (PromoInfo) listView.getItemAtPosition(position);
    if (promoInfo != null) {
      openProductSearch(promoInfo);
    }
  }

  @Override public void onLoaderReset(@NonNull Loader<List<PromoInfo>> loader) {
    // A reset leaves any loading or error state and drops the adapter's items, so the old list is
    // no longer shown.
    getContentHost().showContent();
    adapter.setItems(null);
  }
}
