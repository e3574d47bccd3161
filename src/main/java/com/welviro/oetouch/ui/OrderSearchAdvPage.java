/*
 * Edits the criteria of an advanced order search and hands them to the order search screen. One
 * OrderSearchInfo object is the shared state. onCreate restores or creates it and fills defaults,
 * and the spinners, text watchers and date picker callbacks write into it. refreshSearchUi copies
 * it back into every widget. Spinner positions map to enum values by fixed indices, which must
 * agree between the setX methods and refreshSearchUi. In product-id mode the product field cannot
 * be typed in: tapping it opens ProductSelectPage, which calls applyProduct here when a product is
 * chosen, and the search button pushes OrderSearchFragment with the current info.
 */
package com.welviro.oetouch.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.adapter.TitledSpinnerAdapter;
import app.dialogs.DatePickerFragment;
import app.screens.OrderSearchFragment;
import toolbar.ToolbarConfig;
import app.util.AllCapsFilter;
import app.util.NumberFormats;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.Product;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderSearchAdvPage extends ApplicationPage implements
    View.OnClickListener, AdapterView.OnItemSelectedListener,
        DatePickerFragment.OnDateChosenListener {

  @UIOutlet(R.id.ord_type_picker)
  private Spinner orderTypePicker;

  @UIOutlet(R.id.ord_search_type_picker)
  private Spinner orderSearchTypePicker;

  @UIOutlet(R.id.ord_search_input)
  private EditText orderSearchInput;

  @UIOutlet(R.id.prd_search_type_picker)
  private Spinner productSearchTypePicker;

  @UIOutlet(R.id.prd_search_input)
  private EditText productSearchInput;

  @UIOutlet(R.id.st_dt_btn)
  private Button startDateButton;

  @UIOutlet(R.id.end_dt_btn)
  private Button endDateButton;

  @UIOutlet(R.id.st_picker)
  private Spinner shipToPicker;

  @UIOutlet(R.id.start_search_btn)
  private FloatingActionButton startSearchButton;

  /**
   * Non-null after onCreate; the null guards cover callbacks that could arrive before it is set.
   */
  private OrderManager.OrderSearchInfo searchInfo;
  /**
   * Built in setupShipToSpinner with the "include all" entry at index 0, so a list index is also
   * the spinner position used by refreshSearchUi and setShipTo.
   */
  private List<Customer> shipTos;

  /**
   * Called from ProductSelectPage: itemText receives the product id used for the search, and
   * searchProduct receives the description shown in the field.
   */
  void applyProduct(Product product) {
    searchInfo.itemText = product.getProductId();
    searchInfo.searchProduct = product.getDescription();
    refreshSearchUi();
  }

  /**
   * May be called before the view exists. The orderTypePicker check postpones the refresh until
   * onCreateView has built the widgets, and onCreateView then refreshes them itself.
   */
  public void setSearchInfo(OrderManager.OrderSearchInfo searchInfo) {
    this.searchInfo = searchInfo;
    if (orderTypePicker != null)
      refreshSearchUi();
  }

  @Override
  protected void configureToolbar(ToolbarConfig toolbar) {
    toolbar.setTitle(R.string.title_order_search_adv);
  }

  /**
   * While a load is running the search button is hidden, so another search cannot be started until
   * it finishes.
   */
  @Override
  public void onLoadingChanged(boolean busy) {
    if (busy)
      startSearchButton.hide();
    else
      startSearchButton.show();
  }

  /**
   * Entry 0 carries the customer id "-1" and the include-all caption, and the user's ship-tos
   * follow it. setShipTo turns position 0 into a null custId rather than using that id.
   */
  private void setupShipToSpinner() {
    Customer anyShipTo = new Customer();
    anyShipTo.setCustomerId("-1");
    anyShipTo.setName(getResources().getString(R.string.adv_include_all_st));
    shipTos = new ArrayList<>();
    shipTos.add(anyShipTo);
    shipTos.addAll(UserSessionManager.getUser().getShipTos());
    TitledSpinnerAdapter<Customer> adapter =
        new TitledSpinnerAdapter<>(getActivity(), R.string.adv_shipto_label, shipTos);
    adapter.setFormatter(new TitledSpinnerAdapter.LabelFormatter<Customer>() {
      @Override
      public String format(Customer item) {
        // A null item is shown as an empty label.
        return item != null ? item.getName() : "";
      }
    });
    shipToPicker.setAdapter(adapter);
    shipToPicker.setOnItemSelectedListener(this);
  }

  /**
   * All four spinners share this page as their listener; onItemSelected tells them apart by view
   * id.
   */
  private void setupSpinner(Spinner spinner, @StringRes int titleText, @ArrayRes int valuesId) {
    spinner.setAdapter(TitledSpinnerAdapter.fromArrayResource(getActivity(), titleText, valuesId));
    spinner.setOnItemSelectedListener(this);
  }

  /**
   * The selection page starts with the current product description as its search text.
   */
  void openProductSearch() {
    ProductSelectPage selPage = new ProductSelectPage();
    selPage.setSearchText(searchInfo.searchProduct);
    getNavigator().pushPageFromCurrent(selPage);
  }

  void startSearch() {
    OrderSearchFragment page = new OrderSearchFragment();
    page.updateSearch(searchInfo);
    getNavigator().pushPageFromCurrent(page);
  }

  /**
   * The product field only gets this listener in product-id mode; the mode is checked again here
   * before the picker opens. Each date button passes a tag that returns as the id in onDateChosen,
   * which selects the date to change.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.prd_search_input:
        if (searchInfo.itemSearchType == OrderManager.ItemSearchType.ProdId)
          openProductSearch();
        break;
      case R.id.st_dt_btn:
        showDatePicker("st_dt");
        break;
      case R.id.end_dt_btn:
        showDatePicker("end_dt");
        break;
      case R.id.start_search_btn:
        startSearch();
        break;
    }
  }

  /**
   * A page given no info gets a new one. Order type All becomes Invoices and search type All
   * becomes OrderId, because the pickers map their positions only to concrete values. A missing
   * range defaults to one month back from now up to now.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      searchInfo = savedInstanceState.getParcelable("search_info");
    }
    if (searchInfo == null) {
      searchInfo = new OrderManager.OrderSearchInfo();
    }
    if (searchInfo.orderType == OrderManager.OrderType.All)
      searchInfo.orderType = OrderManager.OrderType.Invoices;
    if (searchInfo.searchType == OrderManager.SearchType.All)
      searchInfo.searchType = OrderManager.SearchType.OrderId;
    if (searchInfo.startDate == null) {
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.MONTH, -1);
      searchInfo.startDate = cal.getTime();
    }
    if (searchInfo.endDate == null) {
      Calendar cal = Calendar.getInstance();
      searchInfo.endDate = cal.getTime();
    }
  }

  /**
   * Order matters: outlets are bound before the spinners are set up, and setupShipToSpinner builds
   * shipTos before refreshSearchUi reads it.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.page_order_search_adv, container, false);
    UIUtils.connectUIOutlets(v, this);
    setupSpinner(orderTypePicker, R.string.adv_order_type_label, R.array.adv_order_type_choice);
    setupSpinner(orderSearchTypePicker, R.string.adv_ord_search_title,
        R.array.adv_ord_search_type_choice);
    setupSpinner(productSearchTypePicker,
        R.string.adv_prd_search_title,
        R.array.adv_prd_search_type_choice);
    setupShipToSpinner();
    startDateButton.setOnClickListener(this);
    endDateButton.setOnClickListener(this);
    startSearchButton.setOnClickListener(this);
    orderSearchInput.addTextChangedListener(new SearchTextWatcher(R.id.ord_search_input));
    productSearchInput.addTextChangedListener(new SearchTextWatcher(R.id.prd_search_input));
    AllCapsFilter.applyAllCaps(getContext(), orderSearchInput, productSearchInput);
    refreshSearchUi();
    return v;
  }

  /**
   * The position goes to the setter of whichever spinner fired; a null parent is ignored.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (parent == null) return;
    switch (parent.getId()) {
      case R.id.ord_type_picker:
        setOrderType(position);
        break;
      case R.id.ord_search_type_picker:
        setOrderSearchType(position);
        break;
      case R.id.prd_search_type_picker:
        setProductSearchType(position);
        break;
      case R.id.st_picker:
        setShipTo(position);
        break;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * Syncs the widgets with searchInfo each time the page comes back to the foreground, for example
   * after returning from the product selection or the results page.
   */
  @Override
  public void onResume() {
    super.onResume();
    refreshSearchUi();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (searchInfo != null)
      outState.putParcelable("search_info", searchInfo);
  }

  /**
   * The "st_dt" tag picks the start date and any other tag the end date; no picker is shown when
   * that date is null.
   */
  private void showDatePicker(String tag) {
    Date dt;
    if (tag.equals("st_dt"))
      dt = searchInfo.startDate;
    else
      dt = searchInfo.endDate;
    if (dt != null)
      DatePickerFragment.showForDate(getFragmentManager(), dt, tag, this);
  }

  /**
   * Writes searchInfo back into every widget and does nothing until both the info and the widgets
   * exist. Order types map Open to 0, Bids to 1 and anything else to 2, which is the reverse of
   * setOrderType.
   */
  private void refreshSearchUi() {
    if (searchInfo == null || orderTypePicker == null) return;
    int orderTypeValue;
    switch (searchInfo.orderType) {
      default:
        orderTypeValue = 2;
        break;
      case Bids:
        orderTypeValue = 1;
        break;
      case Open:
        orderTypeValue = 0;
        break;
    }
    orderTypePicker.setSelection(orderTypeValue);

    // CustPO maps to 1 and RelNum to 2; any other type falls back to 0 with the order-id hint,
    // which is the reverse of setOrderSearchType.
    int searchTypeValue;
    int searchTypeTitle = R.string.adv_oid_hint;
    switch (searchInfo.searchType) {
      case CustPO:
        searchTypeValue = 1;
        searchTypeTitle = R.string.adv_cust_po_hint;
        break;
      case RelNum:
        searchTypeTitle = R.string.adv_rel_num_hint;
        searchTypeValue = 2;
        break;
      default:
        searchTypeValue = 0;
        break;
    }
    orderSearchTypePicker.setSelection(searchTypeValue);
    orderSearchInput.setText(searchInfo.searchText);
    orderSearchInput.setHint(searchTypeTitle);

    // Keyword maps to 1, CatNum to 2 and CustPN to 3; ProdId and any other type map to 0, which is
    // the reverse of setProductSearchType.
    int prodSearchValue;
    int prodSearchTitle = R.string.adv_product_hint;
    switch (searchInfo.itemSearchType) {
      case CatNum:
        prodSearchValue = 2;
        prodSearchTitle = R.string.adv_cat_num_hint;
        break;
      case CustPN:
        prodSearchValue = 3;
        prodSearchTitle = R.string.adv_custpn_hint;
        break;
      case Keyword:
        prodSearchValue = 1;
        prodSearchTitle = R.string.adv_keyword_hint;
        break;
      default:
        prodSearchTitle = R.string.adv_product_hint;
        prodSearchValue = 0;
        break;
    }
    productSearchTypePicker.setSelection(prodSearchValue);
    productSearchInput.setHint(prodSearchTitle);
    productSearchInput.setText(searchInfo.searchProduct);
    // In product-id mode the field behaves like a button: TYPE_NULL and no focus keep the keyboard
    // away, and a tap goes to onClick.
    if (searchInfo.itemSearchType == OrderManager.ItemSearchType.ProdId) {
      productSearchInput.setOnClickListener(this);
      productSearchInput.setInputType(InputType.TYPE_NULL);
      productSearchInput.setFocusable(false);
      productSearchInput.setFocusableInTouchMode(false);
    } else {
      // Changing the input type can reset the typeface, so it is restored afterwards
      Typeface txFace = productSearchInput.getTypeface();
      productSearchInput.setOnClickListener(null);
      // The visible-password variation together with the no-suggestions flag turns off keyboard
      // suggestions for the typed text.
      productSearchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
          | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      productSearchInput.setFocusable(true);
      productSearchInput.setFocusableInTouchMode(true);
      productSearchInput.setTypeface(txFace);
    }

    startDateButton.setText(NumberFormats.formatDate(searchInfo.startDate));
    endDateButton.setText(NumberFormats.formatDate(searchInfo.endDate));

    // A null custId selects position 0 (all ship-tos). Otherwise the loop index of the matching
    // customer is the spinner position; for example, a match with the second ship-to of the user
    // gives position 2. With no match the selection stays at 0.
    int shiptoValue = 0;
    if (searchInfo.custId != null) {
      int valuePos = 0;
      for(Customer cust : shipTos) {
        if (cust.getCustomerId().equals(searchInfo.custId)) {
          shiptoValue = valuePos;
          break;
        }
        ++valuePos;
      }
    }
    shipToPicker.setSelection(shiptoValue);
  }

  /**
   * Keeps the start no later than the end by moving the other end. Example: with the end on the
   * 10th, picking the 20th as the start moves the end to the 20th as well.
   */
  private void onDateChanged(String tag, Date date) {
    if (searchInfo == null)
      return;
    if (tag.equals("st_dt")) {
      searchInfo.startDate = date;
      if (searchInfo.startDate.getTime() > searchInfo.endDate.getTime())
        searchInfo.endDate = date;
    } else {
      searchInfo.endDate = date;
      if (searchInfo.endDate.getTime() < searchInfo.startDate.getTime())
        searchInfo.startDate = date;
    }
    refreshSearchUi();
  }

  /**
   * id is the tag passed to showDatePicker, "st_dt" or "end_dt".
   */
  @Override
  public void onDateChosen(String id, Calendar selectedCal) {
    onDateChanged(id, selectedCal.getTime());
  }

  /**
   * Positions 0 to 2 must follow the order of adv_order_type_choice; any other position leaves the
   * type unchanged.
   */
  private void setOrderType(int position) {
    if (searchInfo == null)
      return;
    switch (position) {
      case 0:
        searchInfo.orderType = OrderManager.OrderType.Open;
        break;
      case 1:
        searchInfo.orderType = OrderManager.OrderType.Bids;
        break;
      case 2:
        searchInfo.orderType = OrderManager.OrderType.Invoices;
        break;
    }
  }

  /**
   * Changing mode into or out of ProdId clears both product fields, because in ProdId mode they
   * hold the chosen product's id and description while the other modes store the typed text in
   * both. The refresh then switches the field's input mode. Changing between the text modes keeps
   * the typed text.
   */
  private void setProductSearchType(int position) {
    if (searchInfo == null)
      return;
    boolean wasProdId = searchInfo.itemSearchType == OrderManager.ItemSearchType.ProdId;
    switch (position) {
      case 0:
        searchInfo.itemSearchType = OrderManager.ItemSearchType.ProdId;
        break;
      case 1:
        searchInfo.itemSearchType = OrderManager.ItemSearchType.Keyword;
        break;
      case 2:
        searchInfo.itemSearchType = OrderManager.ItemSearchType.CatNum;
        break;
      case 3:
        searchInfo.itemSearchType = OrderManager.ItemSearchType.CustPN;
        break;
    }
    boolean isProdId = searchInfo.itemSearchType == OrderManager.ItemSearchType.ProdId;
    if (wasProdId != isProdId) {
      searchInfo.itemText = null;
      searchInfo.searchProduct = null;
      refreshSearchUi();
    }
  }

  private void setOrderSearchType(int position) {
    if (searchInfo == null)
      return;
    switch (position) {
      case 0:
        searchInfo.searchType = OrderManager.SearchType.OrderId;
        break;
      case 1:
        searchInfo.searchType = OrderManager.SearchType.CustPO;
        break;
      case 2:
        searchInfo.searchType = OrderManager.SearchType.RelNum;
        break;
    }
  }

  /**
   * Position 0 is the include-all entry and clears the customer filter; any other position stores
   * the chosen customer's id.
   */
  private void setShipTo(int position) {
    if (searchInfo == null)
      return;
    if (position == 0) {
      searchInfo.custId = null;
    } else {
      Customer cust = (Customer)shipToPicker.getItemAtPosition(position);
      searchInfo.custId = cust.getCustomerId();
    }
  }

  /**
   * Copies typed text into searchInfo; one instance is attached to each search field, and viewId
   * selects which field of searchInfo it writes.
   */
  private class SearchTextWatcher implements TextWatcher {
    private int viewId;

    public SearchTextWatcher(int viewId) {
      this.viewId = viewId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (searchInfo == null)
        return;
      switch (viewId) {
        case R.id.ord_search_input:
          searchInfo.searchText = s.toString();
          break;
        case R.id.prd_search_input:
          // In ProdId mode the shown text is the product description set by refreshSearchUi, so it
          // is not copied back, and itemText keeps the product id.
          if (searchInfo.itemSearchType != OrderManager.ItemSearchType.ProdId) {
            searchInfo.itemText = s.toString();
            searchInfo.searchProduct = searchInfo.itemText;
          }
          break;
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }
}
