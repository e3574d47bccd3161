/*
 * Builds an OrderSubmittal in the background from the user session and the cart rows, caches it
 * and redelivers the cached copy on restart. Content observers on cart items and additional order
 * data force a reload when either changes. Exceptions during population are stored rather than
 * thrown and exposed through getError. A partly filled submittal is still returned. Paging is not
 * supported.
 */
package orders;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import app.util.NullSafeValues;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.AuthorizedBuyer;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.ShipVia;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoLoaderExtensions;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderSubmittalLoader extends AsyncTaskLoader<OrderSubmittal> implements NovoLoaderExtensions {

    /**
     * Both observers are registered and unregistered as a pair, so checking primaryObserver alone
     * tells whether they are registered.
     */
    private Loader<OrderSubmittal>.ForceLoadContentObserver primaryObserver;
    private Loader<OrderSubmittal>.ForceLoadContentObserver secondaryObserver;
    private OrderSubmittal result;
    /**
     * Reset at the start of each background load. When header and line population both fail, the
     * line exception replaces the header one.
     */
    private Exception loadError;

    public OrderSubmittalLoader(Context context) {
        super(context);
    }

    /**
     * Extended price is quantity times uomQty times unitPrice, rounded to cents. For example, 2 ×
     * 12 × 0.4167 = 10.0008, ×100 = 1000.08, rounded to 1000, giving 10.00. The rounded value is
     * also added to the running total.
     */
    private OrderLine createOrderLine(CartManager.CartItemRow item, String parentId, TotalAccumulator total) {
        final double extPrice = Math.round(((double) (item.quantity * item.uomQty)) * item.unitPrice * 100.0) / 100.0;
        total.add(extPrice);

        OrderLine line = new OrderLine();

        line.setCartId(item.id);
        // Parents and children share one counter. A parent gets "1", its two children "2" and "3"
        // with parent id "1", and the next parent "4".
        line.setLineItemId(total.nextLineId());
        line.setThumbnailURL(item.thumbnailUrl);
        line.setProductId(item.productId);
        line.setProductDescription(item.productDescription);
        line.setExtendedPrice(extPrice);
        line.setOrderQuantity(item.quantity);
        line.setOrderUom(item.uom);
        line.setOrderUomQty(item.uomQty);
        line.setProductComment(item.comment);
        line.setAvailType(item.availType);
        line.setAvailComment(item.availComment);
        line.setCogsCost(item.cogsCost);
        line.setCommCost(item.commCost);
        line.setGpCogs(item.cogsGp);
        line.setGpComm(item.commGp);
        line.setParentLineItemId(parentId);

        // The unit price is only set on the line when it was overridden.
        if (item.hasPriceOverride) {
            line.setPriceOverride(true);
            line.setUnitPrice(item.unitPrice);
        }
        return line;
    }

    private static class TotalAccumulator {

        /**
         * Sum of rounded extended prices.
         */
        private double total = 0;
        private int lineCounter = 1;

        public void add(double d) {
            total += d;
        }

        public double getTotal() {
            return total;
        }

        public String nextLineId() {
            return Integer.toString(lineCounter++);
        }
    }

    private static Date computeRequiredDate() {
        User user = UserSessionManager.getUser();
        // Falls back to 1 day when there is no user. The value goes through unboxIntOr with 1 as
        // its fallback.
        int requiredDays = user != null ? NullSafeValues.unboxIntOr(user.getRequiredDays(), 1) : 1;
        Calendar c = Calendar.getInstance();
        // Adds whole days to the current moment, so 3 days yields the same time of day three days
        // ahead.
        c.add(Calendar.DATE, requiredDays);
        return c.getTime();
    }

    /**
     * Fills defaults from the selected ship-to and the user. Order contact fields are set only for
     * customers. The first valid ship via and the first status become defaults.
     * OrderManager.populateSubmittal may then overwrite them, and if it throws, the error is
     * stored and filling continues.
     */
    private void populateHeader(OrderSubmittal submittal) {
        Customer shipTo = UserSessionManager.getSelectedShipTo();
        User user = UserSessionManager.getUser();
        // Populate order info strictly from shipTo & user
        submittal.setCustomerId(shipTo.getCustomerId());
        submittal.setHomeBranch(user.getHomeBranch());
        if (UserSessionManager.isCustomer()) {
            submittal.setOrderByFirstName(user.getContactFirstName());
            submittal.setOrderByLastName(user.getContactLastName());
            submittal.setOrderByPhone(user.getPhone());
            submittal.setOrderByEmail(user.getEmail());
        }
        submittal.setShippingAddress(Address.copy(shipTo.getAddress()));
        submittal.setCustomerPo(user.getDefaultPO());
        submittal.setReleaseNumber(user.getDefaultRelease());
        submittal.setRequiredDate(computeRequiredDate());
        List<ShipVia> shipVias = user.getValidShipVias();
        if (CollectionUtils.hasItems(shipVias))
            submittal.setShipVia(shipVias.get(0).getId());

        List<String> statuses = user.getValidStatuses();
        if (CollectionUtils.hasItems(statuses))
            submittal.setOrderStatus(statuses.get(0));
        try {
            OrderManager.populateSubmittal(getContext(), submittal);
        } catch (Exception e) {
            loadError = e;
        }
        // Default ship instructions apply only if populateSubmittal left them null.
        if (submittal.getShipInstr() == null)
            submittal.setShipInstr(user.getDefaultShipInstructions());

        // If the user has authorized buyers, default to the first one
        if (UserSessionManager.hasAuthorizedBuyers() && StringUtils.isNullOrEmpty(submittal.getOrderByOverride())) {
            // The first authorized buyer's contact id, or else its buyer value, becomes the
            // override. Its phone and email replace any set earlier.
            List<AuthorizedBuyer> abList = UserSessionManager.getUser().getAuthorizedBuyers();
            if (CollectionUtils.hasItems(abList)) {
                AuthorizedBuyer ab = abList.get(0);
                submittal.setOrderByOverride(StringUtils.firstNonEmpty(ab.getContactId(), ab.getBuyer()));
                submittal.setOrderByPhone(ab.getPhone());
                submittal.setOrderByEmail(ab.getEmail());
            }
        }
    }

    /**
     * Reads cart rows and flattens each parent followed by its children into one list.
     */
    private void populateLines(OrderSubmittal submittal) {
        ContentResolver resolver = getContext().getContentResolver();
        TotalAccumulator total = new TotalAccumulator();
        List<OrderLine> lineItems = new ArrayList<>();

        try {
            List<CartManager.CartItemRow> items = CartManager.readRows(resolver);

            if (CollectionUtils.hasItems(items)) {
                for (CartManager.CartItemRow item : items) {
                    OrderLine parent = createOrderLine(item, null, total);
                    lineItems.add(parent);
                    if (CollectionUtils.hasItems(item.children)) {
                        for (CartManager.CartItemRow child : item.children)
                            lineItems.add(createOrderLine(child, parent.getLineItemId(), total));
                    }
                }
            }

        } catch (Exception e) {
            // Lines built before a failure are kept, along with their total.
            loadError = e;
        }

        submittal.setOrderLines(lineItems);
        // The order total is the sum of the rounded line prices, not a recomputation from
        // unrounded ones.
        submittal.setOrderTotal(total.getTotal());

    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the cache and observers are cleared.
        onStopLoading();
        result = null;
        loadError = null;

        if (primaryObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(primaryObserver);
            getContext().getContentResolver().unregisterContentObserver(secondaryObserver);
            primaryObserver = null;
            secondaryObserver = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Hands back the cached result immediately so the UI is not left empty while a reload
        // runs.
        if (result != null)
            deliverResult(result);

        if (primaryObserver == null) {
            primaryObserver = new ForceLoadContentObserver();
            secondaryObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ProviderContract.CartItems.contentUri, false, primaryObserver);
            getContext().getContentResolver().registerContentObserver(ProviderContract.OrderAddl.contentUri, false, secondaryObserver);
        }

        // Reloads when an observer flagged a change while stopped, or when nothing has been loaded
        // yet.
        if (takeContentChanged() || result == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public Exception getError() {
        return loadError;
    }

    @Override
    public void deliverResult(OrderSubmittal data) {
        // Results arriving after reset are dropped.
        if (isReset()) {
            return;

        }

        // Cached even while stopped, so onStartLoading can deliver it later.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public OrderSubmittal loadInBackground() {
        // Starts each load with a fresh error and a new submittal, so no state carries over from
        // the previous result.
        loadError = null;
        OrderSubmittal order = new OrderSubmittal();
        populateHeader(order);
        populateLines(order);
        return order;
    }

    @Override
    public PagingInfo getPagingInfo() {
        // No paging info, since the whole order is built in one load.
        return null;
    }

    @Override
    public boolean loadMoreResults() {
        return false; // We don't use paging
    }

}
