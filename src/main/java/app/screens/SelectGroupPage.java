/*
 * Lists the customer's product groups so the user can choose one, or lets the user name a new
 * group, and hands the choice back to the calling activity as its result. A loader fills the list
 * once the activity exists. While it runs, the content host shows loading, then the sorted groups
 * or an error. A row tap and an accepted name both end in returnGroup, which sets RESULT_OK and
 * finishes the activity, so the page closes on the first valid pick.
 */
package app.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.ProductGroupManager;
import com.welviro.oetouch.model.GroupViewOnlyStatus;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.dialogs.TextInputDialog;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.ui.list.ItemAdapter;
import toolbar.ToolbarConfig;

import java.util.Collections;
import java.util.List;

/**
 * Modal page that picks the product group to add a product or the cart to: one of the
 * customer's groups that can take items, or a new group named here. The pick is returned to the
 * caller as the "selected_group" extra; a new group has no id yet and is created with its items.
 */
public class SelectGroupPage extends ApplicationPage implements LoaderManager.LoaderCallbacks<List<ProductGroup>>,
        AdapterView.OnItemClickListener, ItemAdapter.ViewBinder<ProductGroup>, TextInputDialog.TextInputListener {

    /**
     * Key of the result extra; the caller must read the group back under this same key.
     */
    private static final String EXTRA_SELECTED_GROUP = "selected_group";

    @UIOutlet(R.id.title_view)
    private TextView titleView;

    @UIOutlet(R.id.search_count_label)
    private TextView countLabel;

    @UIOutlet(R.id.list_view)
    private ListView listView;

    /**
     * Created in onCreateView and refilled by the loader callbacks, so those callbacks rely on the
     * view having been created first.
     */
    private ItemAdapter<ProductGroup> adapter;

    private void returnGroup(ProductGroup group) {
        FragmentActivity activity = getActivity();
        // Skipped when the page is no longer attached, since there is no activity to return the
        // result to.
        if (activity == null) {
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_GROUP, group);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @Override
    protected void configureToolbar(ToolbarConfig toolbar) {
        toolbar.setTitle(R.string.title_select_group);
        // Users whose groups are view only cannot start a new one.
        toolbar.setMenu(ProductGroupManager.getViewOnlyStatus() == GroupViewOnlyStatus.ViewOnly
                ? 0 : R.menu.select_group);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_group) {
            // onTextEntered accepts an answer only when it carries this "new_group" tag.
            TextInputDialog.newInstance(getFragmentManager(), R.string.title_new_group,
                    TextInputDialog.InputMode.SINGLE_LINE, "", "new_group", this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextEntered(TextInputDialog dialog, String tag, String text) {
        // Answers from other dialogs and empty input are dropped, leaving the page open.
        if (!"new_group".equals(tag) || StringUtils.isNullOrEmpty(text)) {
            return;
        }
        // The check runs on the untrimmed text; a bad name shows an error and keeps the page open
        // for another try.
        if (ProductGroupManager.hasReservedChars(text)) {
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_bad_group_name, R.string.msg_bad_group_name);
            return;
        }
        // The new group is returned without being saved or given an id here.
        ProductGroup group = new ProductGroup();
        group.setName(text.trim());
        returnGroup(group);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The outlets are used straight after this call, so they are already connected by it.
        View v = inflateViewWithContentHost(inflater, container, R.layout.page_product_search, R.id.content_host);
        getContentHost().setEmptyCaption(R.string.no_groups_found);
        getContentHost().setErrorCaption(R.string.msg_groups_error);
        titleView.setText(R.string.section_select_group);
        countLabel.setVisibility(View.GONE);
        adapter = new ItemAdapter<>(getActivity(), R.layout.list_item_prd_group, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getContentHost().setContentSource(adapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader already registered under id 0, so the list is not fetched
        // again when the page is recreated.
        getLoaderManager().initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<List<ProductGroup>> onCreateLoader(int id, Bundle args) {
        getContentHost().showLoading();
        // The select view lists the groups the user may add items to.
        return ProductGroupManager.loadGroups(getActivity(), false, false, true);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ProductGroup>> loader, List<ProductGroup> data) {
        // On a load error the old items stay in the adapter and only the error caption is shown.
        if (NovoLoader.getError(loader) == null) {
            if (data != null) {
                // Sorts the loader's list in place by name; a null list skips sorting and leaves
                // the adapter empty.
                Collections.sort(data, new ProductGroup.NameComparator());
            }
            adapter.setItems(data);
            getContentHost().showContent();
        } else {
            getContentHost().showError();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<ProductGroup>> loader) {
        // Drops the loader's list so the adapter no longer holds data the loader may release.
        adapter.setItems(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // View-only groups are listed with a disabled name, but tapping them does nothing; rows
        // that are not groups are ignored too.
        if (item instanceof ProductGroup && !((ProductGroup) item).isViewOnly()) {
            returnGroup((ProductGroup) item);
        }
    }

    @Override
    public void bindView(View view, ProductGroup group, boolean dropDownInflated) {
        // The holder is kept in the view's tag, so a reused row connects its outlets only once.
        GroupHolder holder = (GroupHolder) view.getTag();
        if (holder == null) {
            holder = new GroupHolder(view);
            view.setTag(holder);
        }
        holder.bind(group);
    }

    private class GroupHolder {
        @UIOutlet(R.id.name_view) TextView nameView;
        @UIOutlet(R.id.cust_name_view) TextView custNameView;
        @UIOutlet(R.id.count_view) TextView countView;
        @UIOutlet(R.id.checked_indicator) View checkedIndicator;

        GroupHolder(View view) {
            UIUtils.connectUIOutlets(view, this);
            // Picking is by tapping the row; there is nothing to check.
            checkedIndicator.setVisibility(View.GONE);
        }

        void bind(ProductGroup group) {
            // A missing product count is shown as zero.
            int count = group.getProductCount() != null ? group.getProductCount() : 0;
            nameView.setText(group.getName());
            nameView.setEnabled(!group.isViewOnly());
            countView.setText(UIUtils.getQuantityString(getResources(), R.plurals.products_in_grp,
                    R.string.no_products_in_grp, count, count));
            String altName = group.getAlternateCustomerName();
            custNameView.setVisibility(StringUtils.isNullOrEmpty(altName) ? View.GONE : View.VISIBLE);
            // The text is set even when hidden, so a reused row never keeps another group's
            // customer name.
            custNameView.setText(altName);
        }
    }
}
