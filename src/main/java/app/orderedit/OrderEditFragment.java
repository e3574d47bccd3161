/*
 * Edits an order release held by the activity's OrderEditState. The header inputs are read into
 * pending overrides whenever the page is left, and lines from other pages or the comment dialog
 * are appended on creation and resume. Row events change quantities or open notes, and deletions
 * move server lines into the state's deleted list. Saving runs two tasks in sequence: the header
 * task must succeed before the lines task starts, and the activity finishes only after both
 * succeed. Both tasks send a release built by buildUpdate from the same state.
 */
package app.orderedit;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.orderedit.OrderLineHolders.BaseLineHolder;
import app.screens.ItemCommentFragment;
import toolbar.ToolbarConfig;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderOverrides;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.model.OrderView;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.dialogs.TextInputDialog;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
import com.welviro.oetouch.ui.views.recyclers.BaseAdapter;
import com.welviro.oetouch.ui.views.recyclers.ItemViewEvent;
import com.welviro.oetouch.ui.views.recyclers.ListDividerItemDecoration;
import com.welviro.oetouch.ui.views.recyclers.MultiSelectMenu;
import com.welviro.oetouch.ui.views.recyclers.OnItemViewEventListener;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Start page of the order edit flow: the release held by the activity's OrderEditState, with its
 * customer PO and release number and its lines. Quantities are changed in the rows, notes open the
 * line comment page, checked lines can be deleted, and products, comments and the shipping notes
 * are added from the menu. Saving sends the header, then the lines, and closes the editor with an
 * OK result. Task ids: 1 header update, 2 lines update.
 */
public class OrderEditFragment extends ApplicationPage implements BaseAdapter.OnItemClickListener<BaseLineHolder>,
        OnItemViewEventListener<BaseLineHolder>, MultiSelectMenu.Callback, TextInputDialog.TextInputListener,
        TaskManager.TaskManagerCallbacks
{
    @UIOutlet(R.id.title_view) private TextView titleView;
    @UIOutlet(R.id.cust_po_input) private EditText custPoInput;
    @UIOutlet(R.id.release_num_input) private EditText releaseNumInput;
    @UIOutlet(R.id.recycler_view) private RecyclerView recyclerView;

    /**
     * Created in onCreateView and given the release's line list in onActivityCreated.
     */
    private OrderLineAdapter adapter;

    /**
     * Only valid while the page is attached to an OrderEditActivity.
     */
    private OrderEditState getState()
    {
        return ((OrderEditActivity) getActivity()).getPresenter();
    }

    /**
     * The adapter shows the release's own line list, so row positions are also the positions
     * ItemCommentFragment looks lines up by.
     */
    private List<OrderLine> getLines()
    {
        OrderRelease release = getState().getRelease();
        if (release == null)
            return null;

        // The empty list is stored in the release itself, so lines added through it belong to the
        // release and not to a detached copy.
        if (release.getOrderLines() == null)
            release.setOrderLines(new ArrayList<OrderLine>());
        return release.getOrderLines();
    }

    /**
     * Lines started on the product page or by the comment dialog join the release once.
     */
    private void takeNewLines()
    {
        List<OrderLine> lines = getLines();
        if (lines == null)
            return;

        OrderEditState state = getState();
        // A product is appended before a comment when both are waiting.
        OrderLine product = state.takeNewProduct();
        if (product != null)
            lines.add(product);
        OrderLine comment = state.takeNewComment();
        if (comment != null)
            lines.add(comment);
    }

    /**
     * The inputs show the override values, not the order's, so edits made earlier in this session
     * reappear.
     */
    private void bindHeader()
    {
        Order order = getState().getOrder();
        OrderOverrides overrides = getState().getOrCreateOverrides();

        titleView.setText(order != null ? getString(R.string.title_edit_order_id, order.getOrderId()) : null);
        custPoInput.setText(overrides.getCustomerPo());
        releaseNumInput.setText(overrides.getReleaseNumber());
    }

    private void readHeader()
    {
        // Called before every way of leaving the page (pause, add product, notes, save), so typed
        // text is kept in the overrides.
        OrderOverrides overrides = getState().getOrCreateOverrides();
        overrides.setCustomerPo(custPoInput.getText().toString());
        overrides.setReleaseNumber(releaseNumInput.getText().toString());
    }

    private void editLineNote(int position)
    {
        // An out-of-range position gives null, and nothing opens.
        OrderLine line = adapter.getLine(position);
        if (line == null)
            return;

        ItemCommentFragment page = new ItemCommentFragment();
        page.setOrderLine(position, line);
        getNavigator().pushPage(page);
    }

    private void changeQuantity(int position, String value)
    {
        OrderLine line = adapter.getLine(position);
        // Lines without overrides are left unchanged.
        if (line == null || line.getLineOverrides() == null)
            return;

        // A quantity that is not a whole number keeps the earlier value.
        Integer quantity = StringUtils.toIntOrNull(value);
        // For example, "12" stores 12 and "0" stores 0, while "-3" and "abc" are rejected. In
        // every case the row is rebound, so the field shows the stored value.
        if (quantity == null || quantity < 0)
        {
            adapter.notifyItemChanged(position);
            return;
        }
        line.getLineOverrides().setQuantity(quantity);
        adapter.notifyItemChanged(position);
    }

    private void deleteLines(List<Integer> positions)
    {
        List<OrderLine> lines = getLines();
        if (lines == null)
            return;

        // From the last position down, so the earlier positions stay valid.
        List<Integer> sorted = new ArrayList<>(positions);
        Collections.sort(sorted, Collections.<Integer>reverseOrder());
        OrderEditState state = getState();
        for (int position : sorted)
        {
            // Stale positions beyond the current list are ignored.
            if (position < 0 || position >= lines.size())
                continue;

            OrderLine line = lines.remove(position);
            // A line added in this edit is unknown to the server, so it is simply dropped.
            if (!"N".equals(line.getLineItemId()))
            {
                // Server lines stay in the state's deleted list with a delete flag, so buildUpdate
                // can send them.
                if (line.getLineOverrides() != null)
                    line.getLineOverrides().setDeleteProduct(true);
                state.addDeletedLine(line);
            }
        }
        // Positions have shifted, so the whole list is refreshed and the old selection cleared.
        adapter.clearSelectedItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * The release sent to the server: the kept lines followed by the deleted ones, which carry
     * their delete flag.
     */
    private OrderRelease buildUpdate()
    {
        // The caller must ensure the release exists; saveOrder checks this before the first build.
        OrderEditState state = getState();
        OrderRelease release = state.getRelease();

        List<OrderLine> lines = new ArrayList<>();
        if (CollectionUtils.hasItems(release.getOrderLines()))
            lines.addAll(release.getOrderLines());
        lines.addAll(state.getDeletedLines());

        // A new release carries the original order and the combined lines; the release being
        // edited is left untouched.
        OrderRelease update = new OrderRelease();
        update.setOrder(release.getOrder());
        update.setOrderLines(lines);
        return update;
    }

    private void saveOrder()
    {
        if (getState().getRelease() == null)
            return;

        // The typed header goes into the overrides before they are committed, so the save includes
        // it.
        readHeader();
        getState().commitOverrides();

        getContentHost().showLoading();
        // The result arrives in onTaskFinished as task 1.
        getTaskManager().startTask(OrderManager.updateOrderHeaderTask(buildUpdate()), 1);
    }

    private void onHeaderSaved(NovoTaskResult result)
    {
        // On failure the lines are never sent and the editor stays open.
        if (result.failed())
        {
            getContentHost().showContent();
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_order_save_error, result.getError());
            return;
        }

        // The loading view stays up while the lines save; the update is rebuilt from the state.
        getTaskManager().startTask(OrderManager.updateOrderLinesTask(buildUpdate()), 2);
    }

    private void onLinesSaved(NovoTaskResult result)
    {
        // The loading view is cleared whether or not the lines saved.
        getContentHost().showContent();
        if (result.failed())
        {
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_order_save_error, result.getError());
            return;
        }

        ((OrderEditActivity) getActivity()).finishWithResult();
    }

    @Override
    protected void configureToolbar(ToolbarConfig config)
    {
        config.setTitle(R.string.title_edit_order);
        config.setMenu(R.menu.order_edit);
    }

    @Override
    public void onItemClick(BaseLineHolder itemHolder)
    {
        // Only comment rows are clickable as a whole; they open their text for editing.
        editLineNote(itemHolder.getAdapterPosition());
    }

    /**
     * Event ids from OrderLineHolders: 0 quantity changed, 1 note requested.
     */
    @Override
    public void onItemViewEvent(ItemViewEvent<BaseLineHolder> event)
    {
        switch (event.getEventId())
        {
            case 0:
                changeQuantity(event.getAdapterPosition(), event.getSourceViewValue());
                break;

            case 1:
                editLineNote(event.getAdapterPosition());
                break;
        }
    }

    @Override
    public void onMultiSelectMenuUpdate(MultiSelectMenu.Updates updates, List<Integer> selectedPositions)
    {
        // Closes the selection menu once nothing is checked.
        if (selectedPositions.isEmpty())
            updates.setDismissMenu(true);
    }

    @Override
    public boolean onMutliSelectMenuItemSelected(@IdRes int menuItemId, List<Integer> selectedPositions)
    {
        if (menuItemId == R.id.menu_delete)
        {
            deleteLines(selectedPositions);
            return true;
        }
        return false;
    }

    @Override
    public void onMultiSelectMenuDismissed()
    {
        adapter.clearSelectedItems();
    }

    @Override
    public void onTextEntered(TextInputDialog dialog, String tag, String text)
    {
        // Only the add-comment dialog's tag is handled; blank text adds nothing.
        if (!"new_comment".equals(tag) || StringUtils.isNullOrEmpty(text))
            return;

        getState().startNewComment(text);
        // The new comment is appended right away rather than waiting for the next resume.
        takeNewLines();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result)
    {
        // Ids match the startTask calls in saveOrder and onHeaderSaved.
        switch (taskId)
        {
            case 1:
                onHeaderSaved(result);
                break;

            case 2:
                onLinesSaved(result);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_add_product:
                readHeader();
                getNavigator().pushPage(new ProductSearchFragment());
                return true;

            case R.id.menu_add_comment:
                // The "new_comment" tag is what onTextEntered checks, and this page is the
                // listener.
                TextInputDialog.newInstance(getFragmentManager(), R.string.title_order_cmt,
                        TextInputDialog.InputMode.MULTI_LINE, null, "new_comment", this);
                return true;

            case R.id.menu_edit_notes:
                readHeader();
                getNavigator().pushPage(new OrderNotesFragment());
                return true;

            case R.id.menu_save_order:
                saveOrder();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Registered before anything else, so results of save tasks started earlier reach this
        // page.
        getTaskManager().initManagerCallbacks(this);

        // The header copy is made now, so the notes page edits the same pending overrides.
        if (savedInstanceState == null)
            bindHeader();
        // Waiting lines are added before the adapter gets the list, so they show on first display.
        takeNewLines();
        adapter.setLines(getLines());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflateViewWithContentHost(inflater, container, R.layout.page_order_edit, R.id.content_host);

        // The adapter restores its own saved state from the same bundle it writes in
        // onSaveInstanceState.
        adapter = new OrderLineAdapter(getActivity(), OrderView.ViewType.ExtPrc, savedInstanceState);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemViewEventListener(this);
        adapter.setMultiSelectMenu(R.menu.delete_item_context, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        getContentHost().setEmptyCaption(R.string.msg_no_order_lines);
        // The content host shows the no-lines caption while the adapter has no rows.
        getContentHost().setContentSource(adapter);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Back from the product or comment pages: new lines and changed notes show.
        takeNewLines();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Header text typed here is kept in the overrides while other pages are shown.
        readHeader();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        adapter.saveInstanceState(outState);
    }
}
