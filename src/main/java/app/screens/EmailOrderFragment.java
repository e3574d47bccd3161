/*
 * Takes one or more recipient addresses and a comment, then emails an order as a background task.
 * orderId comes from setOrderId or saved state, and without it sending does nothing. The people
 * button opens PeopleActivity for a result. If the address field already has text,
 * ExistingEmailDialog asks whether to replace it or add to it, and the answer comes back through
 * onEmailChoice. Sending starts task code 1 under a retained progress message, and onTaskFinished
 * passes the result to handleEmailResult, which goes back on success or shows the error.
 */
package app.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.people.PeopleActivity;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.dialogs.ExistingEmailDialog;
import toolbar.ToolbarConfig;
import app.util.AllCapsFilter;

/**
 * Choose from list of recipients (or type) and send order email
 */
public class EmailOrderFragment extends ApplicationPage implements
        View.OnClickListener,
        TaskManager.TaskManagerCallbacks,
        ExistingEmailDialog.EmailChoiceListener {

    @UIOutlet(R.id.title_view)
    private TextView        titleView;
    @UIOutlet(R.id.email_addr_input)
    private EditText        emailInput;
    @UIOutlet(R.id.comments_input)
    private EditText        commentsInput;
    @UIOutlet(R.id.people_button)
    private ImageButton     peopleButton;

    /**
     * Shown in the title and passed to the email task; kept across recreation under "order_id".
     */
    private String          orderId;

    @Override
    protected void configureToolbar(ToolbarConfig toolbar) {
        toolbar.setTitle(R.string.title_email_order);
        toolbar.setMenu(R.menu.email_order);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.people_button) {
            openPeoplePicker();
        }
    }

    @Override
    public void onEmailChoice(String email, boolean replace) {
        // Example for the add case: the field holds "a@x" and the pick is "b@y", giving "a@x,
        // b@y".
        if (replace) {
            // replace current contents of email addr field
            emailInput.setText(email);
        } else {
            // append email addr to the current contents
            String appended = String.format("%s, %s", emailInput.getText().toString(), email);
            emailInput.setText(appended);
        }

        // contents have changed by user interaction, ensure the comments field is focused
        UIUtils.requestFocus(commentsInput, getContext());
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        // Registers this page for task results, so the task started in sendOrderEmail reports back
        // through onTaskFinished.
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; the only request this page starts is code 0 from
        // openPeoplePicker.
        if (resultCode == Activity.RESULT_OK) {
            final String email = data.getStringExtra("people-email");
            if (!StringUtils.isNullOrEmpty(email)) {
                // A picked address never silently overwrites typed text. The dialog decides, and
                // its answer arrives in onEmailChoice.
                if (!StringUtils.isNullOrEmpty(emailInput.getText().toString())) {
                    ExistingEmailDialog.show(getFragmentManager(), email, this);
                } else {
                    emailInput.setText(email);
                    UIUtils.requestFocus(commentsInput, getContext());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (icicle != null) {
            orderId = icicle.getString("order_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateView(inflater, container, R.layout.page_email_order);
        // A null orderId becomes an empty string in the formatted title.
        titleView.setText(getResources().getString(R.string.section_email_order, orderId == null ? "" : orderId));
        peopleButton.setOnClickListener(this);

        AllCapsFilter.applyAllCaps(getContext(), commentsInput);
        UIUtils.requestFocus(emailInput, getContext());
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_send_now) {
            sendOrderEmail();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);

        if (!StringUtils.isNullOrEmpty(orderId)) {
            icicle.putString("order_id", orderId);
        }
    }

    @Override
    public void onTaskFinished(int taskCode, NovoTaskResult result) {
        switch (taskCode) {
            // Code 1 is the code sendOrderEmail starts the task with.
            case 1:
                handleEmailResult(result);
                break;
        }
    }

    private void sendOrderEmail() {
        // With no order id the send action returns without showing any message.
        if (StringUtils.isNullOrEmpty(orderId)) return;

        // Focus is cleared from both fields before their text is read.
        UIUtils.clearFocus(emailInput, getActivity());
        UIUtils.clearFocus(commentsInput, getActivity());

        String address = emailInput.getText().toString();
        String comments = commentsInput.getText().toString();
        if (StringUtils.isNullOrEmpty(address)) {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_email_req);
            return;
        }

        // The progress message set here is cleared at the start of handleEmailResult, whether the
        // send worked or not.
        setRetainedProgress(R.string.message_sending_email);
        getTaskManager().startTask(OrderManager.emailOrderTask(orderId, address, comments), 1);
    }

    private void handleEmailResult(NovoTaskResult result) {
        clearRetainedProgress();
        if (result.succeeded()) {
            showToastResourceCached(R.string.toast_email_sent, false);
            getNavigator().goBack();
        } else {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, result.getError());
        }
    }

    private void openPeoplePicker() {
        Intent intent = new Intent(getActivity(), PeopleActivity.class);
        startActivityForResult(intent, 0);
    }

}
