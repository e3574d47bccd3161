/*
 * Edits one comment text in one of three modes: the cart's order comment, a cart item's comment,
 * or a line of an order being edited. The setter that runs last picks the mode. setOrderLine sets
 * linePos to 0 or more and cartId to -1, while the cart setters set linePos back to -1, and
 * isEditingLine tests linePos. For cart modes, saving starts a CartManager task under code 1, and
 * onTaskFinished goes back or shows an error. For a line, saving writes the text straight into the
 * line held by OrderEditActivity's presenter and goes back. Standard comments from the session
 * user fill a picker, and a pick replaces the current text.
 */
package app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.dialogs.ListPickerDialog;
import app.navigation.NavigationRequest;
import toolbar.ToolbarConfig;
import app.util.AllCapsFilter;

import java.util.Collections;
import java.util.List;

/**
 * Present comment text for a cart itemCmt.
 */
public class ItemCommentFragment extends ApplicationPage implements
        TaskManager.TaskManagerCallbacks, ListPickerDialog.ItemListener {

    @UIOutlet(R.id.title_view)
    private TextView    titleView;
    @UIOutlet(R.id.cmt_input)
    private EditText    commentInput;

    /**
     * cartId and linePos use -1 for "not set". Saved state restores whichever one was saved and
     * defaults the other to -1, which keeps the mode.
     */
    private long        cartId = -1;
    private int         linePos = -1;
    private String      productDescription;
    private String      comment;
    /**
     * In cart mode this chooses updateDescription over updateComment. In every mode it replaces
     * the title with the order-comment heading.
     */
    private boolean     orderComment;


    @Override
    protected void configureToolbar(ToolbarConfig toolbar) {
        toolbar.setTitle(R.string.comments_label);
        toolbar.setMenu(R.menu.edit_item_cmts);

        // user is editing a line item on an existing order
        // show a close icon as home
        if (isEditingLine()) {
            toolbar.setHomeAsUpEnabled(true);
            toolbar.setHomeIcon(R.drawable.ic_close);
        }
    }

    @Override
    public void runCommand(NavigationRequest navigationRequest) {
        // Focus is dropped before navigation continues.
        UIUtils.clearFocus(commentInput, getContext());
        navigationRequest.proceed();
    }

    @Override
    public void onItemPicked(String tag, int item) {
        List<String> comments = getStandardComments();
        // Indexes outside the list are ignored, but focus still returns to the input.
        if (item >= 0 && item < comments.size()) {
            String stdText = comments.get(item);
            commentInput.setText(stdText);
            // Places the cursor after the inserted text.
            commentInput.setSelection(stdText.length());
        }
        UIUtils.requestFocus(commentInput, getContext());
    }

    public void setCartComment(long cartId, String value) {
        this.linePos = -1;
        this.cartId = cartId;
        this.productDescription = null;
        this.comment = value;
        orderComment = true;
    }

    public void setCartItemComment(long cartId, String description, String value) {
        this.linePos = -1;
        this.cartId = cartId;
        this.productDescription = description;
        this.comment = value;
        orderComment = false;
    }

    /**
     * In this mode orderComment comes from the line itself, and it only affects the title.
     */
    public void setOrderLine(int linePos, OrderLine orderLine) {
        this.cartId = -1;
        this.linePos = linePos;
        this.productDescription = orderLine.getProductDescription();
        this.comment = orderLine.getLineOverrides().getProductComment();
        this.orderComment = orderLine.isOrderCommentLine();
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        getTaskManager().initManagerCallbacks(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle icicle) {
        View v = inflateView(inflater, container, R.layout.page_edit_item_cmts);
        // Restoring happens here, not in onCreate, and saved values replace what the setters
        // stored.
        if (icicle != null) {
            cartId = icicle.getLong("cart_id", -1);
            linePos = icicle.getInt("line_pos", -1);
            productDescription = icicle.getString("item_desc");
            comment = icicle.getString("item_cmt");
            orderComment = icicle.getBoolean("order_cmt");
        }

        // The title always comes from productDescription. For order comments it is the fixed
        // heading; otherwise it is cut to 35 characters, so a 50-character description shows its
        // first 35.
        if (orderComment) {
            productDescription = getResources().getString(R.string.title_order_cmt);
        } else {
            if (productDescription == null) {
                productDescription = getResources().getString(R.string.hdg_product);
            }
            // limit text in the title view
            if (productDescription.length() > 35) {
                productDescription = productDescription.substring(0, 35);
            }
        }

        AllCapsFilter.applyAllCaps(getContext(), commentInput);
        titleView.setText(StringUtils.emptyIfNull(productDescription));
        commentInput.setText(StringUtils.emptyIfNull(comment));
        UIUtils.requestFocus(commentInput, getContext());
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_done:
                saveComment();
                return true;

            // user is editing a line item on an existing order:
            // home closes the page, otherwise it shows the standard comments
            case android.R.id.home:
                // When not editing a line, home falls through to open the standard comments.
                if (isEditingLine()) {
                    getNavigator().goBack();
                    return true;
                }
                // falls through

            case R.id.menu_std_cmt:
                showStandardComments();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The standard comments action is shown only when the user has at least one.
        MenuItem item = menu.findItem(R.id.menu_std_cmt);
        if (item != null) {
            List<String> comments = getStandardComments();
            item.setVisible(CollectionUtils.hasItems(comments));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);

        // Only the id for the current mode is saved; restoring defaults the other to -1.
        if (isEditingLine()) {
            icicle.putInt("line_pos", linePos);
        } else {
            icicle.putLong("cart_id", cartId);
        }

        // The title text is saved after its edits, and the field's current text is saved rather
        // than the original comment, so unsaved typing survives recreation.
        icicle.putString("item_desc", productDescription);
        icicle.putString("item_cmt", commentInput.getText().toString());
        icicle.putBoolean("order_cmt", orderComment);
    }

    @Override
    public void onTaskFinished(int taskCode, NovoTaskResult result) {
        switch (taskCode) {
            case 1:
                // Task code 1 is the only task this page starts, from saveComment.
                if (result.succeeded()) {
                    getNavigator().goBack();
                } else {
                    OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.err_upd_line_cmt);
                }
                break;
        }
    }

    private void saveComment() {
        // No task runs in line mode; the order line is changed in memory and the page closes.
        if (isEditingLine()) {
            OrderLine orderLine = getOrderLine();
            if (orderLine == null) {
                OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.err_upd_line_cmt);
            } else {
                orderLine.getLineOverrides().setProductComment(commentInput.getText().toString());
                getNavigator().goBack();
            }
        } else {
            NovoTask task;
            if (orderComment) {
                task = CartManager.updateDescription(cartId, commentInput.getText().toString());
            } else {
                task = CartManager.updateComment(cartId, commentInput.getText().toString());
            }
            getTaskManager().startTask(task, 1);
        }
    }

    /**
     * Returns null when the host is not an OrderEditActivity, when there is no release or line
     * list, or when linePos is out of range.
     */
    private OrderLine getOrderLine() {
        Activity a = getActivity();
        if (a instanceof OrderEditActivity) {
            OrderRelease orderRelease = ((OrderEditActivity)a).getPresenter().getRelease();
            if (orderRelease != null) {
                List<OrderLine> lines = orderRelease.getOrderLines();
                if (lines != null && linePos >= 0 && linePos < lines.size()) {
                    return lines.get(linePos);
                }
            }
        }
        return null;
    }

    private List<String> getStandardComments() {
        User user = UserSessionManager.getUser();
        if (user != null) {
            List<String> list = user.getStandardComments();
            if (CollectionUtils.hasItems(list)) {
                return list;
            }
        }
        // Never returns null, so callers can take size() or pass the list without a check.
        return Collections.emptyList();
    }

    private boolean isEditingLine() {
        // if linePos is >= 0 then we are editing a live order
        return linePos >= 0;
    }

    private void showStandardComments() {
        List<String> comments = getStandardComments();
        if (!CollectionUtils.hasItems(comments)) return;

        UIUtils.clearFocus(commentInput, getContext());
        // The "std_cmts" tag names this picker; the pick comes back through onItemPicked.
        ListPickerDialog.show(getFragmentManager(), R.string.std_cmts, comments, -2, "std_cmts", this);
    }


}
