/*
 * Edits the shipping address of the order being checked out and saves it when navigation runs this
 * page's command. The OrderSubmittal arrives from a loader, and populateFields copies it into the
 * inputs. During that copy, ignoreTextChanges stops the text watcher from writing back. After it,
 * every text change copies all five address inputs into the order's shipping address through
 * saveFieldsToOrder. runCommand validates the required fields and either hands the order save task
 * to the navigation request or cancels it. The user's edit restriction decides whether the address
 * inputs are enabled and required.
 */
package app.screens;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.RequiredFieldManager;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;
import app.navigation.NavigationRequest;
import app.util.AllCapsFilter;
import toolbar.ToolbarConfig;

import java.util.List;

/**
 * Page for displaying the shipping address of an order.
 */
public class CheckoutAddressFragment extends ApplicationPage
  implements TextWatcher, View.OnClickListener, LoaderManager.LoaderCallbacks<OrderSubmittal> {

  @UIOutlet(R.id.addr_line1_input)
  private EditText addressLine1Input;
  @UIOutlet(R.id.addr_line2_input)
  private EditText addressLine2Input;
  @UIOutlet(R.id.bottom_bar)
  private View bottomBar;
  /** When multiple customers are available, user can change other ship tos via a sorta-popup  */
  @UIOutlet(R.id.bottom_separator)
  private View bottomSeparator;
  @UIOutlet(R.id.city_input)
  private EditText cityInput;
  @UIOutlet(R.id.comp_name_view)
  private EditText companyNameView;
  @UIOutlet(R.id.change_addr_btn )
  private Button changeAddressButton;
  /**
   * Set while populateFields writes the inputs so onTextChanged skips saving. Cleared once the
   * order's values are in place.
   */
  private boolean ignoreTextChanges;
  /**
   * Loaded order whose shipping address the inputs edit in place. It is null before loading and
   * after a loader reset.
   */
  private OrderSubmittal order;
  /**
   * Built in onCreateView, and validateRequiredFields dereferences it, so validation cannot run
   * before the view exists.
   */
  private RequiredFieldManager requiredFieldManager;
  @UIOutlet(R.id.state_input )
  private EditText stateInput;
  @UIOutlet(R.id.zip_input)
  private EditText zipInput;

  /** Indicates whether the current user is allowed to edit the shipping address */
  private boolean isShipToEditable() {

    User user = UserSessionManager.getUser();

    // Just a safeguard
    if(user == null) {
      // No signed-in user counts as not editable.
      return false;
    }
    // This is a strangely complicated way to get us to a Boolean value...but it handles nulls
    // gracefully, which is what we're really after
    Boolean b = user.getEditShipToRestricted();
    // A null restriction counts as editable, so only an explicit true makes the address read-only.
    return b == null || !b;
  }

  /** Shows the ship-to picker. */
  private void showShipToPicker() {

    // Check for multiple ship-tos to show
    List<Customer> customers = UserSessionManager.getUser().getShipTos();

    // Needs a loaded order and at least two ship-tos. With only one, there is nothing to switch
    // to.
    if(order == null || CollectionUtils.itemCount(customers) <= 1) {
      return;
    }

    // Stays null when the order's customer is not in the list, and showShipTos then receives null
    // as the selection.
    Customer selected = null;

    for(Customer c : customers) {

      // Matched by customer id against the order, so the order's current ship-to is preselected.
      if(c.getCustomerId().equals(order.getCustomerId())) {

        selected = c;
        break;
      }
    }

    getMainActivity().showShipTos(customers, selected);
  }

  /** Clears all of the fields */
  private void clearFields() {

    // Null text empties each input.
    companyNameView.setText(null);
    addressLine1Input.setText(null);
    addressLine2Input.setText(null);
    cityInput.setText(null);
    stateInput.setText(null);
    zipInput.setText(null);
  }

  /** Sets up the required field manager */
  private void setupRequiredFields() {

    requiredFieldManager = new RequiredFieldManager(getActivity(), R.string.msg_req_field);

    if(isShipToEditable()) {

      requiredFieldManager.add(addressLine1Input, R.string.ship_addr_addr1);
      requiredFieldManager.add(cityInput, R.string.ship_addr_city);
      requiredFieldManager.add(stateInput, R.string.ship_addr_st);
      requiredFieldManager.add(zipInput, R.string.ship_addr_zip);
    }
  }

  /** Fills in fields if necessary */
  private void populateFields() {

    // The views are not bound until the layout has been inflated
    if(companyNameView == null) {
      // Exits when the loader delivers before the views are bound.
      return;
    }

    // Set before clearing, because clearing also fires the text watcher and would otherwise write
    // empty fields into the order.
    ignoreTextChanges = true;
    clearFields();

    if(order == null) {
      return;
    }

    Customer shipTo = UserSessionManager.getSelectedShipTo();

    if(shipTo != null) {

      companyNameView.setText(shipTo.getName());
    }

    Address shipAddress = order.getShippingAddress();

    if(shipAddress != null) {

      addressLine1Input.setText(shipAddress.getAddressLine1());
      addressLine2Input.setText(shipAddress.getAddressLine2());
      cityInput.setText(shipAddress.getLocality());
      stateInput.setText(shipAddress.getRegion());
      zipInput.setText(shipAddress.getPostalCode());
    }

    // Re-enabled only after all inputs hold the order's values, so later changes count as user
    // edits.
    ignoreTextChanges = false;

    // Show only if we have ship tos to choose from
    List<Customer> shipTos = UserSessionManager.getUser().getShipTos();
    // Two or more ship-tos show the bar with the change-address button, matching the picker's own
    // threshold.
    boolean showBottomBar = shipTos != null && shipTos.size() > 1;

    bottomSeparator.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
    bottomBar.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
  }

  /** Enables/disables address fields depending on whether the user has address-edit privileges. */
  private void setFieldsEnabled() {

    // Company name is not listed and keeps the enabled state it has in the layout.
    EditText[] fields = { addressLine1Input, addressLine2Input, cityInput, stateInput, zipInput };
    boolean isEditable = isShipToEditable();

    for(EditText field : fields) {
      field.setEnabled(isEditable);
    }
  }

  /**
   * Copies the address fields into the order's shipping address.
   */
  private void saveFieldsToOrder() {

    if(order == null) {
      return;
    }

    Address shipAddress = order.getShippingAddress();

    // An order without an address gets a new one attached, so edits are not dropped.
    if(shipAddress == null) {

      shipAddress = new Address();
      order.setShippingAddress(shipAddress);
    }

    // All five inputs are copied on each change, not just the edited one.
    shipAddress.setAddressLine1(addressLine1Input.getText().toString());
    shipAddress.setAddressLine2(addressLine2Input.getText().toString());
    shipAddress.setLocality(cityInput.getText().toString());
    shipAddress.setRegion(stateInput.getText().toString());
    shipAddress.setPostalCode(zipInput.getText().toString());
  }

  @Override
  protected void configureToolbar(ToolbarConfig config) {
    config.setTitle(R.string.title_checkout);
  }

  @Override
  public void runCommand(NavigationRequest request) {

    boolean validated = validateRequiredFields();

    if(validated) {
      // The order save task is handed to the navigation request only after validation passes.
      request.configureTask(OrderManager.saveOrderTask(order), false, -1, R.string.msg_addl_upd_error);
    } else {
      // Cancels navigation after validateRequiredFields has shown its error dialog.
      request.cancel();
    }
  }

  @Override
  public void afterTextChanged(Editable s) {}

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @NonNull
  @Override
  public Loader<OrderSubmittal> onCreateLoader(int id, Bundle args) {
      return OrderManager.orderSubmittalLoader(getActivity());
  }

  @Override
  public void onLoadFinished(@NonNull Loader<OrderSubmittal> loader, OrderSubmittal data) {
      // Replaced on each delivery, then copied into the inputs.
      order = data;
      populateFields();
  }

  /**
   * Validates address input, displaying an error if necessary
   *
   * @return true if the validation succeeded
   */
  public boolean validateRequiredFields() {

    if(requiredFieldManager.areEmptyFields()) {

      OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_req_info);
      // Focus moves to the first empty required field so the user lands where input is missing.
      EditText invalidEditText = requiredFieldManager.getFirstEmptyField();

      if(invalidEditText != null) {
        invalidEditText.requestFocus();
      }

      return false;
    }

    return true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    // Started after the view exists, so populateFields normally finds the inputs bound.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onClick(View v) {

    if(v.getId() == R.id.change_addr_btn) {

        showShipToPicker();
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflateView(inflater, container, R.layout.page_checkout_address);

    // Each address input writes back to the order on every change.
    addressLine1Input.addTextChangedListener(this);
    addressLine2Input.addTextChangedListener(this);
    cityInput.addTextChangedListener(this);
    stateInput.addTextChangedListener(this);
    zipInput.addTextChangedListener(this);
    changeAddressButton.setOnClickListener(this);

    // Apply the ALL CAPS filter to the address fields
    AllCapsFilter.applyAllCaps(getContext(), addressLine1Input, addressLine2Input, cityInput, stateInput);

    // Both calls read the bound inputs, so they must follow inflation. Editability is checked only
    // here.
    setFieldsEnabled();
    setupRequiredFields();
    return view;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

    if(!ignoreTextChanges) {
      saveFieldsToOrder();
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<OrderSubmittal> loader) {
      // order is cleared before the inputs, so the text changes from clearing reach
      // saveFieldsToOrder with a null order and save nothing.
      order = null;
      clearFields();
  }
}
