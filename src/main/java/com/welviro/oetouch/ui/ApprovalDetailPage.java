/*
 * Shows one approval request. A header shows the id and sent time, and a list of the request's
 * products is loaded by loader 0 and fed through ApprovalItemAdapter. Menu actions start one of
 * two background tasks: id 1 adds the loaded approval to the cart, and id 2 resends it by id.
 * onTaskFinished routes each result by id to its handler, which shows content or a failure
 * message. The id, date and time must be set through setApproval before the page is created; they
 * survive recreation through instance state. Tapping a product row pushes a product detail page.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.PageId;
import app.ui.ProductHolder;
import app.util.NumberFormats;
import toolbar.ToolbarConfig;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.ApprovalRequest;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;
import image.cache.ImageDisplayer;

import java.util.Date;

public class ApprovalDetailPage extends ApplicationPage implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<ApprovalRequest>, TaskManager.TaskManagerCallbacks
{
    @UIOutlet(R.id.oid_view) private TextView oidView;
    @UIOutlet(R.id.sent_at_view) private TextView sentAtView;
    @UIOutlet(R.id.list_view) private ListView listView;

    /**
     * Thumbnail size handed to every row holder; computed in onCreateView before the adapter
     * exists.
     */
    private int imageSize;

    private String approvalId;
    private Date approvalDate;
    private String approvalTime;

    private ApprovalItemAdapter adapter;

    /**
     * Result of task 1. On success it navigates to the cart; on failure the content host shows the
     * add-to-cart error.
     */
    private void onAddToCartFinished(NovoTaskResult result)
    {
        if (result.succeeded())
        {
            getContentHost().showContent();
            getNavigator().navigateToPage(PageId.Cart);
        }
        else
        {
            getContentHost().setContentLoadingFailed(R.string.title_add_to_cart_error);
        }
    }

    private void onResendFinished(NovoTaskResult result)
    {
        if (result.succeeded())
        {
            getContentHost().showContent();
            showToastResource(R.string.label_approval_resent);
        }
        else
        {
            getContentHost().setContentLoadingFailed(R.string.label_approval_resend_error);
        }
    }

    /**
     * Sends the whole loaded approval, so it silently does nothing before loading finishes or
     * after a failed load, which leaves the adapter's approval null.
     */
    private void startAddToCart()
    {
        if (adapter == null || adapter.getApproval() == null)
            return;

        NovoTask task = OrderManager.approvalRequestTask(adapter.getApproval());

        getContentHost().showLoading();
        // The id 1 must match the case in onTaskFinished that routes to onAddToCartFinished.
        getTaskManager().startTask(task, 1);
    }

    /**
     * Needs only the id, so resend still works when loading the details failed.
     */
    private void startResend()
    {
        if (StringUtils.isNullOrEmpty(approvalId))
            return;

        NovoTask task = OrderManager.sendApprovalTask(approvalId);

        getContentHost().showLoading();
        // The id 2 must match the case in onTaskFinished that routes to onResendFinished.
        getTaskManager().startTask(task, 2);
    }

    @Override
    protected void configureToolbar(ToolbarConfig config)
    {
        config.setTitle(R.string.title_approval_det);
        config.setMenu(R.menu.approval_detail);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ApprovalRequest> loader, ApprovalRequest data)
    {
        // A failed load also clears the adapter, which empties the list and turns add-to-cart into
        // a no-op.
        if (NovoLoader.loadSucceeded(loader))
        {
            getContentHost().showContent();
            adapter.setApproval(data);
        }
        else
        {
            getContentHost().showError();
            adapter.setApproval(null);
        }
    }

    @Override
    @NonNull
    public Loader<ApprovalRequest> onCreateLoader(int id, Bundle args)
    {
        // Without an id there is nothing to fetch, so a null loader still satisfies initLoader
        // without calling the order manager.
        if (approvalId != null)
        {
            getContentHost().showLoading();
            return OrderManager.approvalRequestLoader(approvalId, getActivity());
        }
        else
        {
            return NovoLoader.nullLoader(getContext());
        }
    }

    /**
     * Only stores the values. Call it before the view is created, because onCreateView and
     * onCreateLoader read these fields and nothing pushes later changes into existing views.
     */
    public void setApproval(String approvalId, Date approvalDate, String approvalTime)
    {
        this.approvalId = approvalId;
        this.approvalDate = approvalDate;
        this.approvalTime = approvalTime;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the adapter already exists when load results arrive. Loader
        // id 0 is the page's only loader, and initLoader reuses an existing loader across
        // recreation instead of calling onCreateLoader again.
        getLoaderManager().initLoader(0, null, this);
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            approvalId = savedInstanceState.getString("approval_id");

            // Zero is the default for a missing key and is read as no date, matching
            // onSaveInstanceState, which writes the key only when a date exists.
            long time = savedInstanceState.getLong("approval_date", 0);
            approvalDate = time != 0 ? new Date(time) : null;

            approvalTime = savedInstanceState.getString("approval_time");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The adapter is created here and registered as the content host's source before any
        // loader or task callback can touch it.
        View view = inflateViewWithContentHost(inflater, container, R.layout.page_approval_det, R.id.content_host);

        imageSize = UIUtils.dpToPixels(64, getActivity());

        adapter = new ApprovalItemAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getContentHost().setContentSource(adapter);

        oidView.setText(approvalId);

        if (approvalDate != null)
        {
            String date = NumberFormats.formatDate(approvalDate);
            // The label takes the formatted date as its first argument and the raw time string as
            // its second.
            sentAtView.setText(getResources().getString(R.string.label_approval_at, date, approvalTime));
        }
        else
        {
            sentAtView.setText(null);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows exist only while an approval is loaded, so getItem has data here; the null check
        // covers a null element in the product list.
        ApprovalRequest.Item item = (ApprovalRequest.Item) adapter.getItem(position);
        if (item == null)
            return;

        ProductDetailPage page = new ProductDetailPage();
        page.setProductArgs(item.getProductId(), null, null);
        // Tells the detail page it was opened from an order approval.
        page.setOrigin(ProductDetailPage.Origin.OrderApproval);

        getNavigator().pushPageFromCurrent(page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_add_to_cart:
                startAddToCart();
                return true;

            case R.id.menu_resend:
                startResend();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (approvalId != null)
            outState.putString("approval_id", approvalId);

        if (approvalDate != null)
            outState.putLong("approval_date", approvalDate.getTime());

        if (approvalTime != null)
            outState.putString("approval_time", approvalTime);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result)
    {
        // Task ids other than 1 and 2 are ignored.
        switch (taskId)
        {
            case 1:
                onAddToCartFinished(result);
                break;

            case 2:
                onResendFinished(result);
                break;
        }
    }

    /**
     * The cached data is no longer valid, so the list is emptied while the content area stays
     * visible.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<ApprovalRequest> loader)
    {
        getContentHost().showContent();
        adapter.setApproval(null);
    }

    /**
     * Configures the shared product row for read-only display: image, description, quantity and
     * extended price are shown, while the cart button, plain quantity controls and availability
     * are hidden.
     */
    private static class ApprovalItemViewHolder extends ProductHolder
    {
        public void bindItem(ApprovalRequest.Item item)
        {
            bindImage(item.getUrl());
            bindDescription(item.getDescription());
            bindQuantity(item.getQuantity(), item.getUom());
            bindExtendedPrice(item.getPrice());
        }

        private ApprovalItemViewHolder(View root, ImageDisplayer imageDisplayer, int imageSize)
        {
            super(root, imageDisplayer, imageSize);

            setAddToCartVisible(false);
            setQuantityVisible(true);
            setPriceMode(PriceMode.ExtendedPrice);
            setAvailabilityVisible(false);
            setShipAvailVisible(false);
        }
    }

    private class ApprovalItemAdapter extends BaseAdapter
    {
        private ApprovalRequest approval;

        public ApprovalRequest getApproval()
        {
            return approval;
        }

        @Override
        public int getCount()
        {
            // Zero when nothing is loaded, so the list stays empty before loading and after a
            // failure or reset.
            return approval != null ? CollectionUtils.itemCount(approval.getProducts()) : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // The list calls this only for positions below getCount, so approval is non-null here.
            return approval.getProducts().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ApprovalItemViewHolder holder;

            View root;
            // New rows inflate the product layout and store a holder as the view tag. Recycled
            // rows reuse that stored holder, which assumes every row in this list was created by
            // this adapter.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                root = inflater.inflate(R.layout.list_item_product, parent, false);
                root.setTag(holder = new ApprovalItemViewHolder(root, getPresenter(), imageSize));
            }
            else
            {
                root = convertView;
                holder = (ApprovalItemViewHolder) root.getTag();
            }

            holder.bindItem((ApprovalRequest.Item) getItem(position));
            return root;
        }

        /**
         * notifyDataSetChanged redraws the list for new data and for null alike.
         */
        public void setApproval(ApprovalRequest approval)
        {
            this.approval = approval;
            notifyDataSetChanged();
        }
    }
}
