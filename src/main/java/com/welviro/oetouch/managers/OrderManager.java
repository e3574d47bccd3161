/*
 * Builds the REST requests, loaders and background tasks used to search orders, load and update
 * releases, submit, email and print orders, and handle approvals. Most public methods only
 * assemble a GET, POST, PUT or DELETE request from path segments and query parameters and wrap it
 * in a loader or task, using the current session's ship-to id as the customer segment where a
 * customer is named. Order edit fields are kept locally in one content-provider table:
 * saveOrderTask replaces its rows, and populateSubmittal and defaultShipBranch read the first row
 * back by column position. Approval sync copies an approval's products into the cart.
 */
package com.welviro.oetouch.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.content.Loader;

import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Approval;
import com.welviro.oetouch.model.ApprovalRequest;
import com.welviro.oetouch.model.ApprovalRequestSubmittal;
import com.welviro.oetouch.model.BasicEmailMessage;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.OrderConfirmation;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.PriceOverride;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectListRequest;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonParcelable;
import com.welviro.sdk.util.StringUtils;

import app.data.SettingsStore;
import app.util.NumberFormats;
import orders.OrderSubmittalLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class OrderManager {

  /**
   * Projections for the order-data table. The position of each name in orderColumns is the cursor
   * index populateSubmittal reads, so inserting or reordering names shifts every index there; the
   * address overrides are 9 to 13 and the followup date is 17.
   */
  private interface OrderColumns {
    String[] orderColumns = { "_id"
      , "customer_po"
      , "release_number"
      , "required_dt"
      , "order_status"
      , "ship_via"
      , "ship_branch"
      , "ship_instructions"
      , "internal_notes"
      , "st_addr1_ovrd"
      , "st_addr2_ovrd"
      , "st_city_ovrd"
      , "st_st_ovrd"
      , "st_zip_ovrd"
      , "orderby_phone_ovrd"
      , "orderby_email_ovrd"
      , "orderby_ovrd"
      , "followup_date"
      , "followup_note"
    };
    String[] idColumns = { "_id" };
  }

/*****************************************
 * Order Lookup API
 ****************************************/
  public enum OrderType {
    Bids(0),
    Open(1),
    Invoices(2),
    All(3),
    ARInvoices(4);

    int code;

    private OrderType(int code) {
      this.code = code;
    }

    public String toQueryValue() {
      return Integer.toString(this.code);
    }
  }

  /**
   * Sent as searchtype only when search text is given; All is code 3.
   */
  public enum SearchType {
    OrderId(0),
    CustPO(1),
    RelNum(2),
    All(3);

    int code;

    private SearchType(int code) {
      this.code = code;
    }

    public String toQueryValue() {
      return Integer.toString(this.code);
    }
  }

  /**
   * Sent as itemtype only when item text is given; OrderSearchInfo defaults it to ProdId, code 3.
   */
  public enum ItemSearchType {
    CustPN(0),
    CatNum(1),
    Keyword(2),
    ProdId(3);

    int code;

    private ItemSearchType(int code) {
      this.code = code;
    }

    public String toQueryValue() {
      return Integer.toString(code);
    }
  }

  /**
   * Search criteria carried between screens as a parcel through JsonParcelable; null or empty
   * fields are left out of the request by orderSearchLoader rather than sent blank.
   */
  public static class OrderSearchInfo extends JsonParcelable {
    /**
     * Marked to be ignored by the JSON mapper; the creator rebuilds instances from a parcel.
     */
    @JsonIgnore
    public static final Parcelable.Creator<OrderSearchInfo> CREATOR
      = JsonParcelable.creatorFor(OrderSearchInfo.class);

    public boolean showHidden;
    public boolean showClosed;
    public String custId;
    public Date startDate;
    public Date endDate;
    public OrderType orderType = OrderType.All;
    public SearchType searchType = SearchType.All;
    public ItemSearchType itemSearchType = ItemSearchType.ProdId;
    public String searchText;
    public String searchProduct;
    public String itemText;
    public ARManager.CustomerType arCustomerType;
    public Date arAsOfDate;

    @Override
    public String toString() {
      // Lists the main criteria one per line, with dates passed through the same formatter used
      // for the query parameters.
      return "Order Type: " + orderType + "\n" +
        "Search Type: " + searchType + "\n" +
        "Search Text: " + searchText + "\n" +
        "Search Prd Type: " + itemSearchType + "\n" +
        "Search Product: " + searchProduct + "\n" +
        "Start Date: " + NumberFormats.formatDate(startDate) + "\n" +
        "End Date: " + NumberFormats.formatDate(endDate) + "\n" +
        "Cust Id: " + custId;
    }
  }

  public static Loader<List<Order>> orderSearchLoader(Context context,
    OrderSearchInfo searchInfo)
  {
    // Always sends ordertype, and each other parameter only when its field is set. E.g. orderType
    // Open and searchText "123" with no dates, leaving searchType at All, gives ordertype=1,
    // searchtype=3 and searchtext=123.
    ObjectListRequest<Order, Order.OrderList> request = ObjectListRequest.GET("/sales/customers"
      , Order.class, Order.OrderList.class)
      .appendPathComponent(UserSessionManager.getShipToId())
      .appendPathComponent("orders")
      .addQueryParam("ordertype", searchInfo.orderType.toQueryValue()
      );
    // searchType is paired with searchText and sent only when that text is non-empty, so a search
    // type alone has no effect.
    if (!StringUtils.isNullOrEmpty(searchInfo.searchText)) {
      request.addQueryParam("searchtype"
      , searchInfo.searchType.toQueryValue())
        .addQueryParam("searchtext", searchInfo.searchText);
    }
    if (!StringUtils.isNullOrEmpty(searchInfo.itemText)) {
      request.addQueryParam("itemtype"
      , searchInfo.itemSearchType.toQueryValue())
        .addQueryParam("itemtext", searchInfo.itemText);
    }
    if (searchInfo.startDate != null) {
      request.addQueryParam("stdt"
      , NumberFormats.formatDate(searchInfo.startDate));
    }
    if (searchInfo.endDate != null) {
      request.addQueryParam("edt"
      , NumberFormats.formatDate(searchInfo.endDate));
    }
    if (!StringUtils.isNullOrEmpty(searchInfo.custId)) {
      request.addQueryParam("searchst", searchInfo.custId);
    }
    // AR customer type and as-of date are ignored for every other order type, even when set.
    if (searchInfo.orderType == OrderType.ARInvoices) {
      if (searchInfo.arCustomerType != null) {
        request.addQueryParam("arCustType"
        , searchInfo.arCustomerType.toQueryValue());
      }
      if (searchInfo.arAsOfDate != null) {
        request.addQueryParam("arAsOfDate"
        , NumberFormats.formatDate(searchInfo.arAsOfDate));
      }
    }
    return NovoLoader.loaderFor(context, request);
  }

/*****************************************
 * Order Submittal APIs
 *****************************************/
  public static Loader<OrderSubmittal> orderSubmittalLoader(Context context) {
    // Delegates to a dedicated loader class rather than a REST loader.
    return new OrderSubmittalLoader(context);
  }

/*****************************************
 * Order Release APIs
 *****************************************/
  public static Loader<OrderRelease> orderReleaseLoader(Context context
    , String orderId, String releaseId)
  {
    // The loader and the task below share one request builder, so both fetch the same release with
    // subtotals.
    return NovoLoader.loaderFor(context
      , orderReleaseRequest(context, orderId, releaseId));
  }

  public static NovoTask orderReleaseTask(Context context
    , String orderId, String releaseId)
  {
    ObjectRequest<OrderRelease> oRequest = orderReleaseRequest(context
      , orderId, releaseId);
    return new NovoRestTask<OrderRelease>(oRequest);
  }

  private static ObjectRequest<OrderRelease> orderReleaseRequest(
    Context context, String orderId, String releaseId)
  {
    // GETs the release under the order's path and always asks for subtotals.
    return ObjectRequest.GET("/sales/orders"
      , OrderRelease.class)
      .appendPathComponent(orderId)
      .appendPathComponent("releases")
      .appendPathComponent(releaseId)
      .addQueryParam("subtotals", "YES");
  }

/*****************************************
 * Order Action APIs
 *****************************************/
  public static NovoTask submitOrderTask(OrderSubmittal orderSubmittal) {
    // Posts the whole submittal to the session customer's orders; the task result is the server's
    // confirmation.
    ObjectRequest<OrderConfirmation> orderRequest
      = ObjectRequest.POST("/sales/customers"
      , OrderConfirmation.class)
      .appendPathComponent(UserSessionManager.getShipToId())
      .appendPathComponent("orders")
      .setRequestObject(orderSubmittal);
    return new NovoRestTask<OrderConfirmation>(orderRequest);
  }

  public static NovoTask emailOrderTask(String orderId
    , String emailAddress, String message)
  {
    // Address and message are wrapped in a message body and PUT to the order's sendemail action;
    // no result body is expected.
    BasicEmailMessage mail = new BasicEmailMessage();
    mail.setEmailAddress(emailAddress);
    mail.setMessage(message);
    ObjectRequest<Void> emailRequest = ObjectRequest.PUT("/sales/orders"
      , Void.class)
      .appendPathComponent(orderId)
      .appendPathComponent("sendemail")
      .setRequestObject(mail);
    return new NovoRestTask<Void>(emailRequest);
  }

  public static NovoTask printOrderTask(Context context
    , String orderId)
  {
    // Missing printer or location ids become empty strings, so both query parameters are always
    // sent.
    SalespersonSettings settings = SettingsStore.loadSettings(context);
    String printer = StringUtils.emptyIfNull(settings.getPrinterId());
    String printerLocation 
      = StringUtils.emptyIfNull(settings.getPrinterLocationId());

    ObjectRequest<Void> request = ObjectRequest.POST("/sales/orders"
      , Void.class)
      .appendPathComponent(orderId)
      .appendPathComponent("printorder")
      .addQueryParam("printer", printer)
      .addQueryParam("printerlocation", printerLocation);
    return new NovoRestTask<Void>(request);
  }

  public static NovoTask approvalRequestTask(ApprovalRequest request) {
    // The task fetches the products named in the approval request and inserts them as cart lines.
    return new ApprovalRequestSyncTask(request);
  }

  public static Loader<ApprovalRequest> approvalRequestLoader(String approvalId
    , Context context)
  {
    ObjectRequest<ApprovalRequest> request = ObjectRequest.GET(
      "/approvals/approvalrequest", ApprovalRequest.class)
      .appendPathComponent(approvalId);
    return NovoLoader.loaderFor(context, request);
  }

  public static Loader<List<Approval>> approvalsLoader(Context context) {
    ObjectListRequest<Approval, Approval.ApprovalList> request = ObjectListRequest.GET("/approvals"
      , Approval.class, Approval.ApprovalList.class);
    return NovoLoader.loaderFor(context, request);
  }

  public static NovoTask orderApprovalTask(ApprovalRequestSubmittal request) {
    // Sends the approver's decision and returns the updated approval request from the response.
    ObjectRequest<ApprovalRequest> objectRequest 
      = ObjectRequest.PUT("/approvals/orderapproval", ApprovalRequest.class)
        .setRequestObject(request);
    return new NovoRestTask<ApprovalRequest>(objectRequest);
  }

  public static NovoTask sendApprovalTask(String approvalId) {
    ObjectRequest<Void> objectRequest = ObjectRequest.GET("/approvals"
      , Void.class)
      .appendPathComponent(approvalId)
      .appendPathComponent("sendapproval");
    return new NovoRestTask<Void>(objectRequest);
  }

  public static NovoTask changePriceTask(PriceOverride priceOverride) {
    ObjectRequest<PriceOverride> request
      = ObjectRequest.POST("sales/cart/changePrice"
      , PriceOverride.class)
      .setRequestObject(priceOverride);
    return new NovoRestTask<PriceOverride>(request);
  }

  public static NovoTask deleteApprovalsTask(List<Approval> approvals) {
    // Deletes the approvals one request at a time in the background.
    return new DeleteApprovalsTask(approvals);
  }

  private static class DeleteApprovalsTask
    extends NovoAsyncTask<List<Approval>>
  {
    private final List<Approval> approvals;

    private DeleteApprovalsTask(List<Approval> approvals) {
      this.approvals = approvals;
    }

    /**
     * Issues one DELETE per approval in list order and stops at the first error, recording it with
     * setError; deletions already made are not undone. The result is the approval list from the
     * last response that had one, so an empty input or responses without bodies give null. E.g.
     * for three approvals where the second fails, the first is deleted and the list from its
     * response is returned.
     */
    @Override
    protected List<Approval> computeInBackground(Context context)
      throws Exception 
    {
      List<Approval> aList = null;
      for (Approval appr : approvals) {
        ObjectListRequest<Approval, Approval.ApprovalList> req 
          = ObjectListRequest.DELETE(
            "approvals", Approval.class,Approval.ApprovalList.class)
          .appendPathComponent(appr.getApprovalId())
          .appendPathComponent("approval");
        NovoRestCall.Response response 
          = new NovoRestCall<>(req).execute(context);
        if (response.error != null) {
          setError(response.error);
          break;
        }
        if (response.result != null) {
          // Each later success overwrites aList, keeping only the newest list.
          aList = ((Approval.ApprovalList) response.result).getApprovals();
        }
      }
      return aList;
    }

  }

  public static NovoTask updateOrderHeaderTask(OrderRelease release) {
    // Both update tasks PUT the whole release; only the final path segment selects which part the
    // server updates.
    return updateOrderRelease(release, "updateOrderHeader");
  }

  public static NovoTask updateOrderLinesTask(OrderRelease release) {
    return updateOrderRelease(release, "updateOrderLines");
  }

  private static NovoTask updateOrderRelease(OrderRelease release, String method)
  {
    // The ids come from the release's order, which must be set or this throws. E.g. order 100,
    // release 2 and updateOrderLines give the segments 100, releases, 2 and updateOrderLines.
    ObjectRequest<OrderRelease> updateRequest 
      = ObjectRequest.PUT("/sales/orders/", OrderRelease.class)
      .appendPathComponent(release.getOrder().getOrderId())
      .appendPathComponent("releases")
      .appendPathComponent(release.getOrder().getOrderReleaseId())
      .appendPathComponent(method)
      .setRequestObject(release);
    return new NovoRestTask<OrderRelease>(updateRequest);
  }

/*****************************************
 * Order Management APIs
 *****************************************/
  public static NovoTask saveOrderTask(OrderSubmittal submittal) {
    // Saves the edit fields locally only; nothing is sent to the server.
    return new SaveOrderTask(submittal);
  }

  private static class SaveOrderTask extends NovoAsyncTask<Void> {
    private final OrderSubmittal submittal;
    public SaveOrderTask(OrderSubmittal submittal) {
      this.submittal = submittal;
    }

    private Long toEpochMillis(Date date) {
      // Null stays null, so the required date column is stored as NULL, which populateSubmittal
      // restores as null.
      return date == null ? null : date.getTime();
    }

    @Override
    protected Void computeInBackground(Context context) 
      throws Exception 
    {
      ContentValues cv = new ContentValues();
      cv.put("customer_po", submittal.getCustomerPo());
      cv.put("release_number", submittal.getReleaseNumber());
      cv.put("required_dt", toEpochMillis(submittal.getRequiredDate()));
      cv.put("ship_via", submittal.getShipVia());
      cv.put("ship_branch", submittal.getShipBranch());
      cv.put("order_status", submittal.getOrderStatus());
      cv.put("ship_instructions", submittal.getShipInstr());
      cv.put("internal_notes", submittal.getInternalNotes());
      cv.put("orderby_phone_ovrd", submittal.getOrderByPhone());
      cv.put("orderby_email_ovrd", submittal.getOrderByEmail());
      cv.put("orderby_ovrd", submittal.getOrderByOverride());
      Date dtFollowup = submittal.getBidFollowupDate();
      // Unlike the required date, a missing followup date is stored as 0, and populateSubmittal
      // only restores values above 0.
      cv.put("followup_date"
        , dtFollowup != null ? dtFollowup.getTime() : 0L);
      cv.put("followup_note", submittal.getBidFollowupNotes());
      // The submittal must have a shipping address; its parts become the address override columns.
      Address shipTo = submittal.getShippingAddress();
      cv.put("st_addr1_ovrd", shipTo.getAddressLine1());
      cv.put("st_addr2_ovrd", shipTo.getAddressLine2());
      cv.put("st_city_ovrd", shipTo.getLocality());
      cv.put("st_st_ovrd", shipTo.getRegion());
      cv.put("st_zip_ovrd", shipTo.getPostalCode());
      ContentResolver cr = context.getContentResolver();
      // Deleting every row before inserting leaves only the newly inserted row, so the first row
      // populateSubmittal reads is this save.
      deleteOrderRows(cr);
      cr.insert(ProviderContract.OrderAddl.contentUri, cv);
      return null;
    }
    
  }

  /**
   * Nulls the address and order-by phone and email overrides on the first saved row and leaves the
   * other edit fields; does nothing if no row exists.
   */
  static void clearAddressOverrides(Context context) {
    Long updateRow = null;
    ContentResolver cr = context.getContentResolver();
    // collect the row ID
    Cursor cursor = cr.query(ProviderContract.OrderAddl.contentUri
      , OrderColumns.idColumns, null, null, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        updateRow = cursor.getLong(0);
      }
    } finally {
      if (cursor != null) { cursor.close(); }
    }

    // update data with new values.
    if (updateRow != null) {
      ContentValues cv = new ContentValues();
      cv.putNull("st_addr1_ovrd");
      cv.putNull("st_addr2_ovrd");
      cv.putNull("st_city_ovrd");
      cv.putNull("st_st_ovrd");
      cv.putNull("st_zip_ovrd");
      cv.putNull("orderby_phone_ovrd");
      cv.putNull("orderby_email_ovrd");

      // Updates by the id read above, so only that row changes.
      cr.update(ProviderContract.OrderAddl.contentUri, cv
        , "_id = ?", new String[]{ Long.toString(updateRow) } );
    }
  }

  static void deleteOrderRows(ContentResolver cr) {
    // Null selection arguments match every row, so all saved order data is removed.
    cr.delete(ProviderContract.OrderAddl.contentUri, null ,null);
  }

  /**
   * Copies the first saved row, if any, into the submittal; without a row the submittal is left
   * unchanged. The shipping address is overwritten only when the first address line is non-null,
   * and in that case the submittal must already hold an address object.
   */
  public static void populateSubmittal(Context context
    , OrderSubmittal submittal)
  {
    Cursor cursor = null;
    ContentResolver cr = context.getContentResolver();
    try {
      // Order Additional Data contains order edit fields.
      cursor = cr.query(ProviderContract.OrderAddl.contentUri, OrderColumns.orderColumns, null
      , null, null);
      if (cursor != null && cursor.moveToFirst()) {
        // Index 9 is st_addr1_ovrd; a NULL there, as written by clearAddressOverrides, keeps the
        // submittal's own address.
        if (cursor.getString(9) != null) {
          Address shipTo = submittal.getShippingAddress();
          shipTo.setAddressLine1(cursor.getString(9));
          shipTo.setAddressLine2(cursor.getString(10));
          shipTo.setLocality(cursor.getString(11));
          shipTo.setRegion(cursor.getString(12));
          shipTo.setPostalCode(cursor.getString(13));
        }
        submittal.setCustomerPo(cursor.getString(1));
        submittal.setReleaseNumber(cursor.getString(2));
        // A NULL required date is restored as null rather than the epoch date.
        submittal.setRequiredDate(cursor.isNull(3) ? null : new Date(cursor.getLong(3)));
        submittal.setShipVia(cursor.getString(5));
        submittal.setShipBranch(cursor.getString(6));
        // Index 4 is order_status, read out of order relative to the neighbouring columns.
        submittal.setOrderStatus(cursor.getString(4));
        submittal.setShipInstr(cursor.getString(7));
        submittal.setInternalNotes(cursor.getString(8));
        submittal.setOrderByPhone(cursor.getString(14));
        submittal.setOrderByEmail(cursor.getString(15));
        submittal.setOrderByOverride(cursor.getString(16));
        long lonFollowup = cursor.getLong(17);
        // A stored value of 0 or lower leaves the submittal's followup date untouched.
        if (lonFollowup > 0) {
          submittal.setBidFollowupDate(new Date(lonFollowup));
        }
        submittal.setBidFollowupNotes(cursor.getString(18));
      }
    } finally {
      if (cursor != null) { cursor.close(); }
    }
  }

  public static String defaultShipBranch(Context context) {
    // Reads the saved ship branch through a blank submittal. The empty address is needed because
    // populateSubmittal may write address overrides into it, and with no saved row the blank
    // submittal's own value is returned.
    OrderSubmittal submittal = new OrderSubmittal();
    submittal.setShippingAddress(new Address());
    populateSubmittal(context, submittal);
    return submittal.getShipBranch();
  }

/*****************************************
 * Approval Sync Task
 *****************************************/
  private static class ApprovalRequestSyncTask
    extends NovoAsyncTask<Integer>
  {
    private final ApprovalRequest request;

    @Override
    protected Integer computeInBackground(Context context) throws Exception {
      int ret = 0;
      // A null request, or one with no products, skips all work and returns 0.
      if (request != null 
        && CollectionUtils.itemCount(request.getProducts()) != 0) 
      {
        // Product ids are de-duplicated before fetching, e.g. lines A, B, A fetch only A and B.
        List<String> prodIds = new ArrayList<String>();
        for (ApprovalRequest.Item line : request.getProducts()) {
          if (!prodIds.contains(line.getProductId()))
            prodIds.add(line.getProductId());
        }
        NovoRestCall.Response response
          = ProductManager.fetchProducts(context
          , prodIds, 10);
        // On a fetch error nothing is added to the cart; the error is recorded and 0 is returned.
        if (response.error != null) {
          setError(response.error);
          return ret;
        }
        List<Product> fetched = ((Product.ProductList) response.result).getProducts();
        if (CollectionUtils.hasItems(fetched)) {
          List<CartManager.CartLine> items = toItemLines(fetched);
          ret = items.size();
          ContentResolver cr = context.getContentResolver();
          CartManager.insertLines(items, cr);
        }
      }
      return ret;
    }

    /**
     * Builds one cart line per request line in request order, pairing it with the first fetched
     * product of the same id; lines whose product was not fetched are dropped. E.g. lines A, B, A
     * with only A fetched give two lines, both for A, each with its own quantity and unit.
     */
    private List<CartManager.CartLine> toItemLines(List<Product> fetched) {
      List<CartManager.CartLine> lines = new ArrayList<CartManager.CartLine>();
      for (ApprovalRequest.Item reqLine : request.getProducts()) {
        for (Product product : fetched) {
          if (product.getProductId().equals(reqLine.getProductId())) {
            ProductUOMTable.UOM uom = new ProductUOMTable.UOM();
            // Each line's unit of measure carries the unit quantity and unit named in its request
            // line.
            uom.setQuantity(reqLine.getUomQty());
            uom.setUom(reqLine.getUom());
            lines.add(new CartManager.CartLine(product, reqLine.getQuantity(), uom));
            break;
          }
        }
      }
      return lines;
    }

    @Override
    protected void onTaskResult(Integer output, Exception error) {
      // Cart listeners are notified before the base handling, whether or not the task failed or
      // added lines.
      CartManager.notifyListeners();
      super.onTaskResult(output, error);
    }

    private ApprovalRequestSyncTask(ApprovalRequest request) {
      this.request = request;
    }
  }

}
