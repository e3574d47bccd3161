/*
 * Searches products while an order is being edited. The user types a query or scans a barcode, a
 * loader with id 0 fetches matching products, and a paging list shows them. Tapping a result opens
 * its detail page. The text field also has a one-entry suggestion dropdown; picking it sends the
 * typed text to the activity's presenter as a new comment and leaves the page. Request code 1
 * links the scan button to onActivityResult. onCreateView must run before the other callbacks
 * because it creates productAdapter and wires every listener.
 */
package app.orderedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.ProductManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.BarcodeCaptureActivity;
import com.welviro.oetouch.ui.ProductDetailPage;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.ui.ProductItemHolder;
import app.ui.list.ItemAdapter;
import app.ui.list.PagingAdapter;
import barcode.BarcodeResult;
import toolbar.ToolbarConfig;

import java.util.Arrays;
import java.util.List;

public class ProductSearchFragment extends ApplicationPage implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks<List<Product>>,
        PagingAdapter.LoadMoreListener, ItemAdapter.ViewBinder<Product> {
    @UIOutlet(R.id.search_text_input)
    private AutoCompleteTextView searchInput;
    @UIOutlet(R.id.scan_button)
    private ImageButton scanButton;
    @UIOutlet(R.id.list_view)
    private ListView listView;

    /**
     * Row height in pixels, given to each ProductItemHolder; it is set in onCreateView from 48 dp.
     */
    private int itemHeight;
    /**
     * Created in onCreateView and also set as the content host's source, so it is null until the
     * view exists.
     */
    private PagingAdapter<Product> productAdapter;

    /**
     * Used only by the suggestion click, with the text the user last typed. The cast requires the
     * hosting activity to be an OrderEditActivity.
     */
    private void applySearch(String query) {
        searchInput.setText(query);

        ((OrderEditActivity) getActivity()).getPresenter().startNewComment(query);

        UIUtils.clearFocus(searchInput, getActivity());
        getNavigator().goBack();
    }

    /**
     * A missing result or empty scanned text is ignored; otherwise the code is treated exactly
     * like a typed search.
     */
    private void handleScanResult(Intent data) {
        BarcodeResult result = BarcodeResult.fromIntent(data);
        if (result == null) return;

        String code = result.getText();
        if (StringUtils.isNullOrEmpty(code)) return;

        searchInput.setText(code);
        runSearch();
    }

    private void runSearch() {
        // An empty field starts no load. restartLoader drops the previous loader, so each new
        // query replaces the list rather than adding to it; onCreateLoader reads the query from
        // the field at this moment.
        if (searchInput.getText().length() > 0) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private void openProductDetail(int position) {
        // A null item at the clicked position is ignored, and nothing is pushed.
        Product product = productAdapter.getItem(position);
        if (product == null) return;

        ProductDetailPage page = new ProductDetailPage();
        page.setProductArgs(product.getProductId(), null, null);
        page.setOrigin(ProductDetailPage.Origin.OrderEdit);
        getNavigator().pushPage(page);
    }

    @Override
    protected void configureToolbar(ToolbarConfig toolbarConfig) {
        toolbarConfig.setTitle(R.string.title_order_detail);
        toolbarConfig.setHomeAsUpEnabled(true);
        toolbarConfig.setMenu(0);
    }

    @Override
    public void onLoadMore() {
        // Pages onto the same loader id used by runSearch; before any search has run there is no
        // loader, so nothing happens.
        Loader loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            NovoLoader.loadMoreResults(loader);
        }
    }

    /**
     * External entry point behaving like typing the query and pressing search; it always returns
     * true.
     */
    @Override
    public boolean handleAction(String query) {
        UIUtils.clearFocus(searchInput, getActivity());
        searchInput.setText(query);
        runSearch();

        return true;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Product>> loader, List<Product> data) {
        // On success the loader's data and paging info replace the adapter's items. On failure, a
        // message containing "Please narrow your search" is shown as given; any other error gets
        // the generic error view.
        Exception e = NovoLoader.getError(loader);
        if (e == null) {
            PagingInfo pagingInfo = NovoLoader.getPagingInfo(loader);
            productAdapter.setPagedItems(data, pagingInfo);
            getContentHost().showContent();
        } else {
            if (e.getMessage() != null && e.getMessage().contains("Please narrow your search")) {
                getContentHost().setContentLoadingFailed(e.getMessage());
            } else {
                getContentHost().showError();
            }
        }

    }

    @Override
    @NonNull
    public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
        String query = searchInput.getText().toString();
        // An empty query yields an empty-list loader without showing the loading state. Otherwise
        // the sort is Description unless a user is logged in, in which case that user's default
        // sort wins.
        if (StringUtils.isNullOrEmpty(query)) {
            return NovoLoader.emptyListLoader(getContext());
        } else {
            ProductManager.ProductSortOrder sortOrder = ProductManager.ProductSortOrder.Description;
            User u = UserSessionManager.getUser();
            if (u != null) {
                sortOrder = u.getDefaultProductSort();
            }
            getContentHost().showLoading();
            return ProductManager.loadSearchProducts(getActivity(), query, null, null, sortOrder);
        }
    }

    @Override
    public void bindView(View view, Product item, boolean dropDownInflated) {
        // The holder is cached in the view's tag, so it is built once per row view and reused when
        // rows are recycled; add-to-cart is hidden on this page.
        ProductItemHolder holder = (ProductItemHolder) view.getTag();
        if (holder == null) {
            holder = new ProductItemHolder(view, getPresenter(), itemHeight);
            holder.setAddToCartVisible(false);
            view.setTag(holder);
        }
        holder.bind(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            /* Open the on screen keyboard once this page is shown;
               skipped when the page is restored from a saved state. */
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchInput, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything but RESULT_OK is ignored; request code 1 is the scanner started in onClick.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 1:
                handleScanResult(data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.scan_button:
                Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The outlet fields are used right after this call.
        View rootView = inflateViewWithContentHost(inflater, container, R.layout.page_order_edit_prd, R.id.content_host);

        searchInput.setAdapter(new SuggestionAdapter(getContext()));
        searchInput.setOnEditorActionListener(this);
        searchInput.setOnItemClickListener(new SuggestionClickListener());

        // This page is passed twice: once as the row binder and once as the load-more listener.
        productAdapter = new PagingAdapter<>(getActivity(), R.layout.list_item_product, this, this);
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(this);

        scanButton.setOnClickListener(this);

        itemHeight = UIUtils.dpToPixels(48, getActivity());
        getContentHost().setContentSource(productAdapter);

        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key hides the keyboard focus and runs the search, and returns true to consume
        // the event; other editor actions are left to the default handling.
        if (UIUtils.isSearchAction(actionId, event)) {
            UIUtils.clearFocus(searchInput, getActivity());
            runSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openProductDetail(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Clears focus before leaving, the same order applySearch uses.
            case android.R.id.home:
                UIUtils.clearFocus(searchInput, getActivity());
                getNavigator().goBack();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Product>> loader) {
        // Clears the list and switches to the content view, so no loading or error state stays
        // visible.
        getContentHost().showContent();
        productAdapter.setItems(null);
    }

    /**
     * Never narrows the list. It only records the latest text typed into the field, which the
     * click listener later reads.
     */
    private static class SuggestionFilter extends Filter {
        private final List<String> suggestions;
        private final BaseAdapter adapter;
        private String lastQuery;

        public SuggestionFilter(BaseAdapter adapter, String[] suggestions) {
            this.adapter = adapter;
            this.suggestions = Arrays.asList(suggestions);
        }

        public String getLastQuery() {
            return lastQuery;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint is stored as an empty string, so after the first filtering pass
            // lastQuery is never null; before any pass it is null.
            lastQuery = constraint != null ? constraint.toString() : "";
            // No filtering: all suggestions are always returned
            FilterResults filterResults = new FilterResults();
            filterResults.values = suggestions;
            filterResults.count = suggestions.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Results are not copied into the adapter, which already holds the same fixed array;
            // the adapter only needs refreshing.
            adapter.notifyDataSetChanged();
        }
    }

    private static class SuggestionAdapter extends ArrayAdapter<String> {
        private final SuggestionFilter filter;

        public SuggestionAdapter(Context context) {
            // A single suggestion, taken from the string resource.
            this(context, android.R.layout.simple_list_item_1,
                    new String[]{context.getResources().getString(R.string.suggest_add_cmt)});

        }

        private SuggestionAdapter(Context context, int resource, String[] suggestions) {
            super(context, resource, suggestions);
            // The filter gets the same array as the adapter, so the count it reports matches the
            // rows shown.
            filter = new SuggestionFilter(this, suggestions);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return filter;
        }

    }

    private class SuggestionClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's own text is not used. What is passed on is the query the user
            // typed, as recorded by the filter.
            final SuggestionAdapter adapter = (SuggestionAdapter) parent.getAdapter();
            final SuggestionFilter filter = (SuggestionFilter) adapter.getFilter();
            applySearch(filter.getLastQuery());
        }
    }
}
