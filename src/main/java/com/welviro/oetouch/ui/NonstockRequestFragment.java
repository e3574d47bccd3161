/*
 * A form page for asking about a product not in stock. The action given through setup, or restored
 * from saved state, chooses between two paths. SendEmail builds an email from the fields and sends
 * it to the user's feedback address. AddToCart submits the fields as an unknown-product cart task
 * with ID 1. When that task finishes, the page either opens the cart or shows an error dialog. The
 * action and the initial comment are saved and restored across recreation, and onCreate falls back
 * to SendEmail when neither source supplied an action.
 */
package com.welviro.oetouch.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.navigation.PageId;
import app.util.AllCapsFilter;
import app.util.ShippingNoteBuilder;
import intents.IntentFactory;
import toolbar.ToolbarConfig;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.List;

public class NonstockRequestFragment extends ApplicationPage implements TaskManager.TaskManagerCallbacks, View.OnClickListener
{
    public enum RequestAction
    {
        SendEmail,
        AddToCart
    }

    @UIOutlet(R.id.prompt_view)
    private TextView promptView;

    @UIOutlet(R.id.brand_input)
    private EditText brandInput;

    @UIOutlet(R.id.cat_input)
    private EditText categoryInput;

    @UIOutlet(R.id.model_input)
    private EditText modelInput;

    @UIOutlet(R.id.serial_num_input)
    private EditText serialNumInput;

    @UIOutlet(R.id.qty_input)
    private EditText qtyInput;

    @UIOutlet(R.id.comments_input)
    private EditText commentsInput;

    @UIOutlet(R.id.send_request_btn)
    private FloatingActionButton sendRequestButton;

    private RequestAction action;
    private String initialComment;

    /**
     * Blank fields add nothing. A label resource of 0 adds the raw text; otherwise the line is
     * "label: text", so a brand of "ACME" becomes "<brand hint text>: ACME".
     */
    private void addIfNotEmpty(int labelRes, Editable editable, List<String> accumulator)
    {
        String s = editable.toString();
        if (StringUtils.isNullOrEmpty(s))
            return;
        else if (labelRes != 0)
            accumulator.add(String.format("%s: %s", getResources().getString(labelRes), s));
        else
            accumulator.add(s);
    }

    /**
     * The comments go first and unlabeled, followed by the labeled fields; the serial number is
     * left out of this path. With only brand "ACME" and quantity "2" filled in, the text is two
     * lines joined by a newline. When every field is blank, no task starts.
     */
    private void submitAddToCart()
    {
        List<String> fieldList = new ArrayList<>();

        addIfNotEmpty(0, commentsInput.getText(), fieldList);
        addIfNotEmpty(R.string.hint_brand, brandInput.getText(), fieldList);
        addIfNotEmpty(R.string.hint_category, categoryInput.getText(), fieldList);
        addIfNotEmpty(R.string.hint_model, modelInput.getText(), fieldList);
        addIfNotEmpty(R.string.hint_qty, qtyInput.getText(), fieldList);

        String requestText = StringUtils.makeString(fieldList, "\n");
        if (!StringUtils.isNullOrEmpty(requestText))
            getTaskManager().startTask(CartManager.addUnknownProduct(requestText), 1);
    }

    private void handleRequestResult(NovoTaskResult taskResult)
    {
        if (taskResult.succeeded())
            getNavigator().navigateToPage(PageId.Cart);
        else
            OptionDialog.showErrorMessage(getFragmentManager(), -1, taskResult.getError());
    }

    /**
     * Focus is dropped before a submit reads the fields; the serial number field is not in this
     * list.
     */
    private void clearInputFocus()
    {
        for (EditText editText: new EditText[] { brandInput, categoryInput, modelInput, qtyInput, commentsInput })
            if (editText.hasFocus())
                UIUtils.clearFocus(editText, getActivity());
    }

    private void sendEmail()
    {
        User u = UserSessionManager.getUser();
        // Without a session user there is no contact info or recipient, so the tap does nothing.
        if (u == null)
            return;

        String brand = brandInput.getText().toString();
        String category = categoryInput.getText().toString();
        String model = modelInput.getText().toString();
        String serial = serialNumInput.getText().toString();
        String qty = qtyInput.getText().toString();
        String comment = commentsInput.getText().toString();

        Resources res = getResources();
        String emailSubject = res.getString(R.string.nonstock_email_sub);
        // All six values go into the template even when they are empty, so the email keeps a fixed
        // layout.
        String emailContent = res.getString(R.string.nonstock_email_txt, brand, category, model, serial, qty, comment);
        emailContent = ShippingNoteBuilder.prependContactInfo(u, emailContent);

        Intent intent = IntentFactory.createEmailIntent(u.getFeedbackEmail(), emailSubject, emailContent);
        startActivity(intent);
    }

    @Override
    protected void configureToolbar(ToolbarConfig config)
    {
        // SendEmail keeps the default title; only AddToCart switches it.
        int titleRes = R.string.title_nonstock_req;
        switch (action)
        {
            case AddToCart:
                titleRes = R.string.title_prod_not_found;
                break;
        }

        config.setTitle(titleRes);
    }

    /**
     * Call this before the fragment is created. Values restored in onCreate from a saved bundle
     * replace these.
     */
    public void setup(RequestAction action, String initialComment)
    {
        this.action = action;
        this.initialComment = initialComment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Registers this page to receive onTaskFinished for the cart task.
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onClick(View v)
    {
        clearInputFocus();

        switch (action)
        {
            case SendEmail:
                sendEmail();
                break;
            case AddToCart:
                submitAddToCart();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // onSaveInstanceState stores the enum constant's name, which valueOf turns back into
            // the constant.
            String actionStr = savedInstanceState.getString("nonstock_action");
            if (!StringUtils.isNullOrEmpty(actionStr))
                action = RequestAction.valueOf(actionStr);

            initialComment = savedInstanceState.getString("initial_comment");
        }

        // After this point action is never null, which the switches in configureToolbar,
        // onCreateView, onClick and onSaveInstanceState rely on.
        if (action == null)
            action = RequestAction.SendEmail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflateView(inflater, container, R.layout.page_nonstock_request);

        commentsInput.setText(initialComment);
        sendRequestButton.setOnClickListener(this);

        int iconRes = R.drawable.ic_send;
        int promptRes = R.string.nonstock_prompt;

        // The prompt and icon start at the SendEmail defaults; AddToCart replaces both.
        switch (action)
        {
            case AddToCart:
                promptRes = R.string.notfound_prompt;
                iconRes = R.drawable.ic_context_to_cart;
                break;
        }

        promptView.setText(promptRes);
        sendRequestButton.setImageResource(iconRes);

        // The quantity field is the only text input not forced to capitals.
        AllCapsFilter.applyAllCaps(getContext(),
                brandInput, categoryInput, modelInput, serialNumInput, commentsInput);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle)
    {
        super.onSaveInstanceState(outBundle);
        outBundle.putString("nonstock_action", action.toString());
        // initialComment is written only when it is set, so a restored bundle without it leaves
        // the field null.
        if (initialComment != null)
            outBundle.putString("initial_comment", initialComment);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult taskResult)
    {
        switch (taskId)
        {
            // Task 1 is the only ID this page starts, so it is the only one handled.
            case 1:
                handleRequestResult(taskResult);
        }
    }
}
