/*
 * Shows one level of a drill (category) tree as a list and lets the user walk down it. Each page
 * holds an optional parent drill. The loader started in onActivityCreated fetches that parent's
 * children, or the top level when there is no parent, and onLoadFinished either fills the adapter
 * or puts the content host into its error state. Tapping an item pushes another page of this kind
 * when the item has sub-drills, and a product search limited to that drill when it has none. The
 * parent drill survives recreation through the saved-state bundle under "parent_drill".
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DrillLoader;
import menu.ActionMenuConfig;
import toolbar.ToolbarConfig;
import com.welviro.oetouch.model.Drill;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

import java.util.List;

public class DrillListPage extends ApplicationPage implements AdapterView.OnItemClickListener,
    LoaderManager.LoaderCallbacks<List<Drill>> {

  @UIOutlet(R.id.title_view)
  private TextView titleView;

  @UIOutlet(R.id.list_view)
  private ListView drillList;

  /**
   * Created in onCreateView and filled only by onLoadFinished; it is also given to the content
   * host as its content source.
   */
  private ArrayAdapter<Drill> drillAdapter;
  /**
   * Null for the top-level list; otherwise set by setParentDrill before the page is pushed, or
   * restored in onCreate after recreation.
   */
  private Drill parentDrill;

  /**
   * Leaf case: the search info carries the drill's id, to limit the search, and its description,
   * to name it on the search page.
   */
  private void openProductSearch(Drill drill) {
    ProductSearchPage.SearchInfo searchInfo = new ProductSearchPage.SearchInfo();
    searchInfo.setSearchDrill(drill.getId());
    searchInfo.setSearchDrillName(drill.getDescription());
    ProductSearchPage searchPage = new ProductSearchPage();
    searchPage.setSearchInfo(searchInfo);
    getNavigator().pushPageFromCurrent(searchPage);
  }

  /**
   * Descent step: a new instance of this page whose loader will fetch the children of the given
   * drill.
   */
  private void openSubDrill(Drill drill) {
    DrillListPage subDrillPage = new DrillListPage();
    subDrillPage.setParentDrill(drill);
    getNavigator().pushPageFromCurrent(subDrillPage);
  }

  @Override
  protected void configureToolbar(ToolbarConfig toolbar) {
    toolbar.setTitle(R.string.title_shop);
    toolbar.setMenu(R.menu.standard);
    toolbar.setMenuKind(ActionMenuConfig.MenuKind.Products);
  }

  /**
   * On success the content view is shown and the items are replaced; on error the current items
   * are left in place and only the error state is shown.
   */
  @Override
  public void onLoadFinished(@NonNull Loader<List<Drill>> loader, List<Drill> data) {
    Throwable error = NovoLoader.getError(loader);
    if (error == null) {
      getContentHost().showContent();
      CollectionUtils.setArrayAdapterItems(drillAdapter, data);
    } else {
      getContentHost().showError();
    }
  }

  /**
   * Must be called before the page is shown, because onCreateView and onCreateLoader both read the
   * field.
   */
  public void setParentDrill(Drill parentDrill) {
    this.parentDrill = parentDrill;
  }

  /**
   * The loading state is shown each time a loader is created; a null parent drill asks DrillLoader
   * for the top level.
   */
  @NonNull
  @Override
  public Loader<List<Drill>> onCreateLoader(int id, Bundle args) {
    getContentHost().showLoading();
    return DrillLoader.loadDrills(getActivity(), parentDrill);
  }

  /**
   * Started here rather than in onCreate because onCreateLoader uses the content host, which
   * onCreateView inflates. Loader id 0 with no arguments; after recreation initLoader reconnects
   * to the existing loader instead of creating a new one.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fresh page keeps the value from setParentDrill; a recreated page takes it back from the
    // bundle written in onSaveInstanceState.
    if (savedInstanceState != null) {
      parentDrill = savedInstanceState.getParcelable("parent_drill");
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflateViewWithContentHost(inflater, container, R.layout.simple_titled_list, R.id.content_host);
    ContentHost contentHost = getContentHost();
    contentHost.setEmptyCaption(R.string.no_products_found);
    contentHost.setEmptyImage(R.drawable.ic_search_empty);
    contentHost.setErrorCaption(R.string.title_prod_search_error);
    if (parentDrill == null)
      titleView.setText(R.string.section_select_category);
    else
      titleView.setText(parentDrill.getDescription());
    drillAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item);
    drillList.setAdapter(drillAdapter);
    drillList.setOnItemClickListener(this);
    getContentHost().setContentSource(drillAdapter);
    return v;
  }

  /**
   * Example: an item with a sub-drill count of 3 opens another drill list, and an item with a
   * count of 0 opens the product search.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Drill item = (Drill) drillList.getItemAtPosition(position);
    if (item.getSubDrillCount() > 0)
      openSubDrill(item);
    else
      openProductSearch(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (parentDrill != null) {
      outState.putParcelable("parent_drill", parentDrill);
    }
  }

  /**
   * Detaches the adapter from the list, so the data of the discarded loader is no longer shown.
   */
  @Override
  public void onLoaderReset(@NonNull Loader<List<Drill>> loader) {
    getContentHost().showContent();
    drillList.setAdapter(null);
  }

}
