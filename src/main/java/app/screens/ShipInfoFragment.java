/*
 * Shows and edits the ship-info part of a checkout order (PO, release, required date, status, ship
 * via, ship branch and who ordered it) held in one shared OrderSubmittal. That order comes from
 * the loader in normal checkout, or is built from the order editor's bid header by loadBid when
 * the "approving_bid" argument is set. populateFields copies the order into the widgets with the
 * updating flag raised. Every text change or spinner pick calls saveFormToOrder, which writes all
 * widgets back into the same object. runCommand saves it through a task, and the next button
 * validates before branching to bid approval, the follow-up dialog or the review page.
 */
package app.screens;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapter.TitledSpinnerAdapter;
import app.data.SettingsStore;
import app.dialogs.DatePickerFragment;
import app.dialogs.FollowUpDialog;
import app.navigation.NavigationRequest;
import app.orderedit.OrderEditState;
import toolbar.ToolbarConfig;
import app.util.AllCapsFilter;
import app.util.NumberFormats;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.AuthBranch;
import com.welviro.oetouch.model.AuthorizedBuyer;
import com.welviro.oetouch.model.OrderOverrides;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.ShipVia;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.OrderReviewPage;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.RequiredFieldManager;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Provides a form for collecting the ship-related information and
 * ultimately displays the {@link OrderReviewPage} which is used to review
 * and submit the order.
 */

public class ShipInfoFragment extends ApplicationPage
    implements TextWatcher,
               View.OnClickListener,
               AdapterView.OnItemSelectedListener,
               DatePickerFragment.OnDateChosenListener,
               LoaderManager.LoaderCallbacks<OrderSubmittal>,
               FollowUpDialog.FollowUpListener,
               TaskManager.TaskManagerCallbacks {

    //////
    // Body
    //

    @UIOutlet(R.id.po_input)                    private EditText poInput;
    @UIOutlet(R.id.rel_input)                   private EditText releaseInput;
    @UIOutlet(R.id.reqdt_btn)                   private Button reqDateButton;
    @UIOutlet(R.id.order_stat_picker)           private Spinner orderStatusPicker;
    @UIOutlet(R.id.ship_via_picker)             private Spinner shipViaPicker;
    @UIOutlet(R.id.ship_br_picker)              private Spinner shipBranchPicker;
    @UIOutlet(R.id.contact_heading)             private TextView contactHeading;
    @UIOutlet(R.id.cnt_name_spinner)            private Spinner contactNameSpinner;
    @UIOutlet(R.id.cnt_name_input)              private EditText contactNameInput;
    @UIOutlet(R.id.cnt_phone_input)             private EditText contactPhoneInput;
    @UIOutlet(R.id.cnt_email_input)             private EditText contactEmailInput;
    @UIOutlet(R.id.next_btn)                    private FloatingActionButton nextButton;

    /**
     * Built in setupRequiredFields from the user's PO/release rule; validateRequiredFields needs
     * it set, which onCreateView does before the next button can be pressed.
     */
    private RequiredFieldManager requiredFields;
    /**
     * True while code fills widgets, so the text and selection listeners do not write
     * half-populated values back into the order.
     */
    private boolean updating;
    /**
     * Null until the loader delivers or loadBid builds it; the widgets edit this object in place,
     * and runCommand saves the same instance.
     */
    private OrderSubmittal order;

    /**
     * An empty ship via picker has no selected item, which counts as not overridable.
     */
    private boolean isShipBranchOverridable() {
        ShipVia sv = (ShipVia)shipViaPicker.getSelectedItem();
        return null != sv && sv.getCanOverrideShipBranch();
    }

    /**
     * The ship branch picker is not emptied here; setupShipBranchSpinner gives it a fresh adapter
     * on each populate.
     */
    private void clearFields() {
        poInput.setText(null);
        releaseInput.setText(null);
        reqDateButton.setText(null);
        orderStatusPicker.setAdapter(null);
        shipViaPicker.setAdapter(null);
        contactNameSpinner.setAdapter(null);
        contactNameInput.setText(null);
        contactPhoneInput.setText(null);
        contactEmailInput.setText(null);
    }

    /**
     * With order approval on, the whole contact block is hidden. Otherwise, users with authorized
     * buyers pick a name from the spinner, and the rest type it into the name input.
     */
    private void setupFieldVisibility() {
        if (isOrderApprovalRequired()) {
            contactHeading.setVisibility(View.GONE);
            contactNameSpinner.setVisibility(View.GONE);
            contactNameInput.setVisibility(View.GONE);
            contactPhoneInput.setVisibility(View.GONE);
            contactEmailInput.setVisibility(View.GONE);
            nextButton.setImageResource(R.drawable.ic_fab_next);

        } else {
            boolean hasBuyers = UserSessionManager.hasAuthorizedBuyers();
            boolean isCustomer = UserSessionManager.isCustomer();
            int labelResource = isCustomer ? R.string.section_orderby_cust : R.string.section_orderby_emp;
            contactHeading.setText(labelResource);
            contactHeading.setVisibility(View.VISIBLE);
            contactNameSpinner.setVisibility(hasBuyers ? View.VISIBLE : View.GONE);
            contactNameInput.setVisibility(hasBuyers ? View.GONE : View.VISIBLE);
            contactPhoneInput.setVisibility(View.VISIBLE);
            contactEmailInput.setVisibility(View.VISIBLE);
            nextButton.setImageResource(R.drawable.ic_fab_next);
        }
    }

    /**
     * Only the first character of the user's rule counts: 'B' requires both PO and release, 'P'
     * only the PO, 'R' only the release. Any other character, an empty rule or order approval
     * leaves nothing required. For example, "PO" requires just poInput.
     */
    private void setupRequiredFields() {
        requiredFields = new RequiredFieldManager(getActivity(), R.string.msg_req_field);

        User user = UserSessionManager.getUser();
        String poRelFormat = user.getPoRelRequired();
        if (!StringUtils.isNullOrEmpty(poRelFormat) && !isOrderApprovalRequired()) {
            switch (poRelFormat.charAt(0)) {
            case 'B':
                requiredFields.add(poInput, R.string.ship_info_po);
                requiredFields.add(releaseInput, R.string.ship_info_rel);
                break;

            case 'P':
                requiredFields.add(poInput, R.string.ship_info_po);
                break;

            case 'R':
                requiredFields.add(releaseInput, R.string.ship_info_rel);
                break;
            }
        }
    }

    /**
     * A customer with a stored contact first name gets a fixed, disabled "First Last" name. Other
     * customers get the editable override name. Employees with buyers get a spinner, and the rest
     * get the override in the text input.
     */
    private void populateContactFields() {
        if (isOrderApprovalRequired())
            return;

        User user = UserSessionManager.getUser();
        String overrideName = order.getOrderByOverride();
        if (UserSessionManager.isCustomer()) {
            if (StringUtils.isNullOrEmpty(user.getContactFirstName())) {
                contactNameInput.setText(overrideName);
                contactNameInput.setEnabled(true);

            } else {
                String name = String.format("%s %s", user.getContactFirstName(), user.getContactLastName());

                contactNameInput.setText(name);
                contactNameInput.setEnabled(false);
            }

        } else {
            if (UserSessionManager.hasAuthorizedBuyers()) {
                // Every buyer is checked, so the last one whose buyer name or contact id equals
                // the override wins; with no match the first buyer (index 0) is selected. Example:
                // override "J1" equal to the contact id of buyers[2] selects index 2.
                int selectedIndex = 0;
                List<AuthorizedBuyer> buyers = user.getAuthorizedBuyers();
                int count = buyers.size();
                for (int index = 0; index < count; index++) {
                    AuthorizedBuyer buyer = buyers.get(index);
                    if (null != overrideName && (overrideName.equals(buyer.getBuyer())
                            || overrideName.equals(buyer.getContactId())))
                        selectedIndex = index;
                }

                TitledSpinnerAdapter<AuthorizedBuyer> sva;
                sva = new TitledSpinnerAdapter<>(getActivity(), R.string.title_name, buyers);
                sva.setFormatter(new BuyerLabelProvider());
                contactNameSpinner.setAdapter(sva);
                contactNameSpinner.setSelection(selectedIndex);

            } else {
                contactNameInput.setText(overrideName);

            }
        }

        contactPhoneInput.setText(order.getOrderByPhone());
        contactEmailInput.setText(order.getOrderByEmail());
    }

    private void populateFields() {
        // populateFields runs from onCreateView and again from onLoadFinished/loadBid, so
        // whichever of view and order comes last fills the form.
        if (null == poInput)
            return;                 // View not created.

        updating = true;
        clearFields();

        OrderSubmittal os = order;
        if (null == os)
            return;

        User user = UserSessionManager.getUser();

        // With no valid statuses, the single entry "B-Bid" is offered.
        List<String> statuses = user.getValidStatuses();
        if (!CollectionUtils.hasItems(statuses)) {
            statuses = new ArrayList<>();
            statuses.add("B-Bid");
        }

        // With no valid ship vias, a single "Use Default" entry is offered.
        List<ShipVia> shipVias = user.getValidShipVias();
        if (!CollectionUtils.hasItems(shipVias)) {
            ShipVia sv = new ShipVia();
            sv.setId("Use Default");
            shipVias = new ArrayList<>();
            shipVias.add(sv);
        }

        poInput.setText(os.getCustomerPo());
        releaseInput.setText(os.getReleaseNumber());
        reqDateButton.setText(NumberFormats.formatDate(os.getRequiredDate()));
        // Status and ship via spinners stay empty when the order's own value is null; see the
        // setup methods.
        setupStatusSpinner(os.getOrderStatus(), statuses);
        setupShipViaSpinner(os.getShipVia(), shipVias);
        // Visibility is updated after both spinners are set, because it reads the ship via
        // selection made just above.
        setupShipBranchSpinner();
        updateShipBranchVisibility();

        populateContactFields();
        updating = false;
    }

    private void showInstructionsPage() {
        ShipNotesFragment sin = new ShipNotesFragment();
        getNavigator().pushPageFromCurrent(sin);
    }

    private void showNextPage() {
        OrderReviewPage normp = new OrderReviewPage();
        getNavigator().pushPageFromCurrent(normp);
    }

    /**
     * The "approving_bid" argument switches the page from loader-based checkout to editing the bid
     * in the hosting OrderEditActivity.
     */
    private boolean isApprovingBid() {
        return getArguments() != null && getArguments().getBoolean("approving_bid");
    }

    /** The bid's header from the order editor, shown in the form instead of the cart's checkout. */
    private void loadBid() {
        // Only PO, release, required date, status and ship via are copied, so a new OrderSubmittal
        // carries no ship branch or contact values from the bid.
        OrderOverrides bid = ((OrderEditActivity) getActivity()).getPresenter().getOrCreateOverrides();
        order = new OrderSubmittal();
        order.setCustomerPo(bid.getCustomerPo());
        order.setReleaseNumber(bid.getReleaseNumber());
        order.setRequiredDate(bid.getRequiredDate());
        order.setOrderStatus(bid.getOrderStatus());
        order.setShipVia(bid.getShipVia());
        populateFields();
    }

    /** Sends the form's header with the bid made an open order; the editor closes once it is saved. */
    private void approveBid() {
        // Writes the form's values into the editor's header and forces status "O-Open" regardless
        // of the status picker. It commits the overrides, then starts task 1, whose result arrives
        // in onTaskFinished.
        OrderEditState state = ((OrderEditActivity) getActivity()).getPresenter();
        OrderOverrides header = state.getOrCreateOverrides();
        header.setCustomerPo(order.getCustomerPo());
        header.setReleaseNumber(order.getReleaseNumber());
        header.setRequiredDate(order.getRequiredDate());
        header.setShipVia(order.getShipVia());
        header.setOrderStatus("O-Open");
        state.commitOverrides();
        // The loading view stays up until onTaskFinished calls showContent.
        getContentHost().showLoading();
        getTaskManager().startTask(OrderManager.updateOrderHeaderTask(state.getRelease()), 1);
    }

    private void showBidFollowupDialog() {
        FollowUpDialog.show(getFragmentManager(),
            order.getBidFollowupDate(),
            order.getBidFollowupNotes(),
            this);
    }

    /**
     * The selection is the branch whose id matches the order's branch, or else the last branch
     * flagged default, or else index 0. Example: with [A, B(default), C], branch "C" selects 2 and
     * branch "X" selects 1.
     */
    private void setupShipBranchSpinner() {
        User user = UserSessionManager.getUser();

        List<AuthBranch> branches = user != null ? user.getAuthorizedBranches() : null;
        if (!CollectionUtils.hasItems(branches)) {
            branches = new ArrayList<>();

            // With no authorized branches, the one "Use Default" entry is also marked default so
            // it is selected.
            AuthBranch da = new AuthBranch();
            da.setId("Use Default");
            da.setName("Use Default");
            da.setDefault(true);

            branches.add(da);

        }

        String value = null != order ? order.getShipBranch() : null;
        int selectedIndex = -1;
        int defaultIndex = 0;
        int count = branches.size();
        for (int i = 0; i < count; i++) {
            AuthBranch ab = branches.get(i);
            if (null != value && value.equals(ab.getId()))
                selectedIndex = i;

            if (ab.isDefault())
                defaultIndex = i;
        }

        if (selectedIndex < 0)
            selectedIndex = defaultIndex;

        TitledSpinnerAdapter<AuthBranch> sva;
        sva = new TitledSpinnerAdapter<>(getContext(), R.string.ship_info_br, branches);
        sva.setFormatter(new BranchLabelProvider());
        sva.setHintColor(UIUtils.getColor(getContext(), R.color.red_text));
        shipBranchPicker.setAdapter(sva);
        shipBranchPicker.setSelection(selectedIndex);
    }

    /**
     * A null value or empty list leaves the picker without an adapter. Otherwise the first equal
     * entry is selected, falling back to index 0. Example: with value "Q" not in the list, the
     * first status is shown, and the next save writes that status.
     */
    private void setupStatusSpinner(String value, List<String> values) {
        if (null == value || !CollectionUtils.hasItems(values)) {
            orderStatusPicker.setAdapter(null);
            return;
        }

        int count = values.size();
        int selectIndex = 0;
        for (int index = 0; index < count; index++) {
            String str = values.get(index);

            if (value.equals(str)) {
                selectIndex = index;
                break;
            }
        }

        TitledSpinnerAdapter<String> adapter;
        adapter = new TitledSpinnerAdapter<String>(getActivity(), R.string.ship_info_stat, values);

        orderStatusPicker.setAdapter(adapter);
        orderStatusPicker.setSelection(selectIndex);
    }

    /**
     * Same matching as the status spinner, but against each ShipVia id; an unmatched id selects
     * the first ship via.
     */
    private void setupShipViaSpinner(String value, List<ShipVia> values) {
        if (null == value || !CollectionUtils.hasItems(values)) {
            shipViaPicker.setAdapter(null);
            return;
        }

        int count = values.size();
        int selectIndex = 0;
        for (int index = 0; index < count; index++) {
            ShipVia sv = values.get(index);

            if (value.equals(sv.getId())) {
                selectIndex = index;
                break;
            }
        }

        TitledSpinnerAdapter<ShipVia> sva;
        sva = new TitledSpinnerAdapter<>(getActivity(), R.string.ship_info_method, values);
        sva.setFormatter(new ShipViaLabelProvider());

        shipViaPicker.setAdapter(sva);
        shipViaPicker.setSelection(selectIndex);
    }

    /**
     * Asks for a follow-up only for a bid, and only when the stored settings turn the prompt on.
     */
    private boolean isBidFollowupRequired() {
        if (!order.isBid())
            return false;       // Must be a bid

        return SettingsStore.loadSettings(getContext()).isPromptForFollowup();
    }

    private void updateShipBranchVisibility() {
        int visibility = isShipBranchOverridable() ? View.VISIBLE : View.GONE;
        shipBranchPicker.setVisibility(visibility);
    }

    /**
     * Replaces phone and email with the chosen buyer's. updating is raised so the two setText
     * calls do not each trigger a save; onItemSelected saves once afterwards.
     */
    private void applyBuyerDetails(AuthorizedBuyer buyer) {
        if (updating)
            return;

        updating = true;
        contactPhoneInput.setText(buyer.getPhone());
        contactEmailInput.setText(buyer.getEmail());
        updating = false;
    }

    private void saveFormToOrder() {
        OrderSubmittal os = order;
        if (null == os)
            return;

        // Every field is copied on each call, so a change to one widget rewrites the whole order
        // from the current form state.
        os.setCustomerPo(poInput.getText().toString());
        os.setReleaseNumber(releaseInput.getText().toString());

        os.setOrderStatus((String)orderStatusPicker.getSelectedItem());
        // populateFields leaves the ship via picker empty when the order has no ship via, and the
        // order then keeps none.
        ShipVia selectedShipVia = (ShipVia)shipViaPicker.getSelectedItem();
        os.setShipVia(null != selectedShipVia ? selectedShipVia.getId() : null);

        // A branch is saved only when the ship via allows an override. With order approval on, the
        // picker's selection is used even when the picker is hidden; otherwise the branch becomes
        // null.
        String shipBranch = null;
        if (isShipBranchOverridable()) {
            AuthBranch ab = (AuthBranch)shipBranchPicker.getSelectedItem();
            shipBranch = null != ab ? ab.getId() : null;
        }

        if (isOrderApprovalRequired()) {
            if (StringUtils.isNullOrEmpty(shipBranch)) {
                AuthBranch ab = (AuthBranch) shipBranchPicker.getSelectedItem();
                shipBranch = null != ab ? ab.getId() : null;
            }
        }
        os.setShipBranch(shipBranch);

        // A customer with a stored contact name keeps the override untouched. A picked buyer
        // stores its contact id, or the buyer name when that is empty, and both are accepted by
        // the lookup in populateContactFields.
        User user = UserSessionManager.getUser();
        if (UserSessionManager.isCustomer()) {
            if (StringUtils.isNullOrEmpty(user.getContactFirstName()))
                os.setOrderByOverride(contactNameInput.getText().toString());

        } else {
            if (UserSessionManager.hasAuthorizedBuyers()) {
                AuthorizedBuyer buyer = (AuthorizedBuyer) contactNameSpinner.getSelectedItem();
                if (null != buyer)
                    os.setOrderByOverride(StringUtils.firstNonEmpty(buyer.getContactId(), buyer.getBuyer()));

            } else {
                os.setOrderByOverride(contactNameInput.getText().toString());

            }
        }

        os.setOrderByPhone(contactPhoneInput.getText().toString());
        os.setOrderByEmail(contactEmailInput.getText().toString());
    }

    /**
     * A missing user or a null approval flag counts as no approval required.
     */
    private boolean isOrderApprovalRequired() {
        User user = UserSessionManager.getUser();

        return null != user && user.getUseOrderApproval() == Boolean.TRUE;
    }

    /**
     * Shows the description, falling back to the id when it is empty, so the "Use Default" entry
     * shows its id.
     */
    private static class ShipViaLabelProvider implements TitledSpinnerAdapter.LabelFormatter<ShipVia> {
        @Override
        public String format(ShipVia value) {
            String label = value.getDescription();
            return StringUtils.isNullOrEmpty(label) ? value.getId() : label;
        }
    }

    /**
     * Shows the branch name, falling back to the id when the name is empty.
     */
    private static class BranchLabelProvider implements TitledSpinnerAdapter.LabelFormatter<AuthBranch> {
        @Override
        public String format(AuthBranch value) {
            String label = value.getName();
            return StringUtils.isNullOrEmpty(label) ? value.getId() : label;
        }
    }

    /**
     * Buyers are labelled by buyer name only, even though they may be stored by contact id.
     */
    private static class BuyerLabelProvider implements TitledSpinnerAdapter.LabelFormatter<AuthorizedBuyer> {
        @Override
        public String format(AuthorizedBuyer value) {
            return value.getBuyer();
        }
    }

    @Override
    protected void configureToolbar(ToolbarConfig config) {
        config.setTitle(R.string.title_checkout);
        // The instructions menu, which opens ShipNotesFragment, is offered only without order
        // approval.
        if (!isOrderApprovalRequired())
            config.setMenu(R.menu.checkout_instrs);
    }

    @Override
    public void onLoadingChanged(boolean inProgress) {
        // The next button is hidden while the content host is loading, so it cannot start a second
        // submit.
        if (inProgress)
            nextButton.hide();
        else
            nextButton.show();
    }

    @Override
    public void runCommand(NavigationRequest request) {
        OrderSubmittal os = order;
        // Does nothing until the loader has delivered an order, so an unloaded form is never
        // saved, nor for a bid being approved, which is not the cart's checkout.
        if (null == os || isApprovingBid())
            return;

        saveFormToOrder();
        request.configureTask(OrderManager.saveOrderTask(os), false,
            -1, R.string.msg_addl_upd_error);
    }

    @Override
    public void onDontSchedule() {
        // Discard the notes and the date.

        order.setBidFollowupDate(null);
        // Both are cleared before leaving, so a value from an earlier scheduling does not reach
        // the review page.
        order.setBidFollowupNotes(null);
        showNextPage();
    }

    @NonNull
    @Override
    public Loader<OrderSubmittal> onCreateLoader(int id, @Nullable Bundle bundle) {
        // Normal checkout reads its order through this loader; the bid path never starts it.
        return OrderManager.orderSubmittalLoader(getActivity());
    }

    @Override
    public void onSchedule(Date date, String notes) {
        // The chosen follow-up date and notes go straight into the order before the review page
        // opens.
        order.setBidFollowupDate(date);
        order.setBidFollowupNotes(notes);
        showNextPage();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<OrderSubmittal> loader, OrderSubmittal os) {
        // A new delivery replaces the order and refills every widget.
        order = os;
        populateFields();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Registers for task results before any task can start; approveBid's task reports back
        // through onTaskFinished.
        getTaskManager().initManagerCallbacks(this);
        if (isApprovingBid())
            loadBid();
        else
            getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        // The only task started here is approveBid's. On success the editor activity finishes; on
        // failure an error shows and the form stays open for another try.
        getContentHost().showContent();
        if (result.succeeded())
            ((OrderEditActivity) getActivity()).finishWithResult();
        else
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_order_save_error, result.getError());
    }

    //////
    // View.OnClickListener Members
    //

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The "INSTRS_REQ_DT" key must match the one checked in onDateChosen, or the picked date
        // is dropped.
        case R.id.reqdt_btn:
            if (null == order)
                break;
            DatePickerFragment.showForDate(getFragmentManager(),
                order.getRequiredDate(), "INSTRS_REQ_DT", this);
            break;

        case R.id.next_btn:
            // Bid approval is checked first. With order approval on, the follow-up prompt is
            // skipped. Otherwise a bid may get the follow-up dialog, whose callbacks open the
            // review page.
            if (null == order)
                break;
            UIUtils.hideKeyboard(this);
            if (validateRequiredFields()) {
                if (isApprovingBid()) {
                    approveBid();

                } else if (isOrderApprovalRequired()) {
                    showNextPage();

                } else if (isBidFollowupRequired()) {
                    showBidFollowupDialog();

                } else {
                    showNextPage();
                }
            }
            break;
        }
    }

    //////
    // Fragment Life-Cycle
    //

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
        // The content host wrapped here backs the showLoading/showContent calls used during bid
        // approval.
        View view = inflateViewWithContentHost(inflater,
            container, R.layout.page_checkout_ship_info, R.id.content_host);

        poInput.addTextChangedListener(this);
        releaseInput.addTextChangedListener(this);
        contactNameInput.addTextChangedListener(this);
        contactPhoneInput.addTextChangedListener(this);
        contactEmailInput.addTextChangedListener(this);
        // Applied to PO, release and contact name; phone and email are left as typed.
        AllCapsFilter.applyAllCaps(getContext(), poInput, releaseInput, contactNameInput);

        reqDateButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        orderStatusPicker.setOnItemSelectedListener(this);
        shipViaPicker.setOnItemSelectedListener(this);
        shipBranchPicker.setOnItemSelectedListener(this);
        contactNameSpinner.setOnItemSelectedListener(this);

        User user = UserSessionManager.getUser();
        // Hiding the status picker does not stop saveFormToOrder from reading its selection.
        if (user != null && user.getHideOrderStatus() == Boolean.TRUE) {
            orderStatusPicker.setVisibility(View.GONE);
        }

        // Required fields and visibility are set before populating, because populateContactFields
        // and saving depend on the same approval and buyer state.
        setupRequiredFields();
        setupFieldVisibility();
        populateFields();

        return view;
    }

    //////
    // AdapterView.OnItemSelectedListener Members
    //

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // Adapter and selection changes made while populating also fire here, which is why
        // updating must be checked first.
        if (updating)
            return;

        if (adapter.getId() == R.id.cnt_name_spinner) {
            AuthorizedBuyer abr = (AuthorizedBuyer)adapter.getItemAtPosition(position);
            applyBuyerDetails(abr);
        }
        // Ship branch visibility is refreshed after saving, so this save still used the previous
        // ship via's override rule.
        saveFormToOrder();
        if (adapter.getId() == R.id.ship_via_picker)
            updateShipBranchVisibility();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
        if (updating)
            return;

        saveFormToOrder();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_edit_instrs:
            showInstructionsPage();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    //////
    // TextWatcher Callbacks
    //

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // NA
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        if (updating)
            return;

        saveFormToOrder();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // NA
    }

    //////
    // DatePickerFragment.OnDateChosenListener Callbacks
    //

    @Override
    public void onDateChosen(String key, Calendar calendar) {
        // Writes the date straight into the order; the button is not a watched EditText, so
        // nothing else saves it.
        if (key.equals("INSTRS_REQ_DT")) {
            Date date = calendar.getTime();

            order.setRequiredDate(date);
            reqDateButton.setText(NumberFormats.formatDate(date));
        }
    }

    //////
    // LoaderManager.LoaderCallbacks<OrderSubmittal> Members
    //

    @Override
    public void onLoaderReset(@NonNull Loader<OrderSubmittal> loader) {
        // Drops the order so listeners and runCommand find null and skip saving.
        order = null;
        clearFields();
    }

    //////
    // Client Methods
    //

    public boolean validateRequiredFields() {
        // Shows one generic error, then focuses the first empty required field so the user lands
        // on it.
        if (requiredFields.areEmptyFields()) {
            OptionDialog.showErrorMessage(getFragmentManager(),
                -1, R.string.msg_req_info);

            EditText fld = requiredFields.getFirstEmptyField();
            if (null != fld)
                fld.requestFocus();

            return false;
        }

        return true;
    }
}
