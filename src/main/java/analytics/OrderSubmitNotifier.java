/*
 * Sends the app's business events (orders, approvals, searches, product views, cart and group
 * changes) to the analytics tracker, holding them in a static queue until the tracker reports it
 * is ready. Each public notify method builds an analytics item, tagged with the customer from the
 * current session, and passes it with its Kind to post. post either queues the pair or sends it at
 * once. notifyPending flips the shared ready flag and replays the queue through the same send
 * switch. A Kind must always be paired with the item class that send casts it to.
 */
package analytics;

import android.content.Context;

import analytics.tracker.SignInHelper;

import com.welviro.oetouch.OETApplication;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.analytics.AnalyticsCustomer;
import com.welviro.sdk.analytics.AnalyticsEvent;
import com.welviro.sdk.analytics.AnalyticsItem;
import com.welviro.sdk.analytics.AnalyticsProductViewed;
import com.welviro.sdk.analytics.AnalyticsSearchTerm;
import com.welviro.sdk.analytics.AnalyticsTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the app's business events (orders, approvals, searches, product views, cart and group
 * changes) to the platform's analytics through the tracker in SignInHelper. Events raised before
 * the tracker has passed its sign-in check are held and sent by notifyPending.
 */
public class OrderSubmitNotifier {

    /**
     * Passed as the last argument of the transaction, so a checkout and an approval request can be
     * told apart.
     */
    private static final String SOURCE_ORDER = "Checkout";
    private static final String SOURCE_APPROVAL = "Approval";

    /**
     * Chooses the tracker call in send; each value is only ever paired with one item class
     * (ProductViewed, SearchTerm, Transaction or Event), and OrderApproval uses a transaction too.
     */
    private enum Kind { ProductViewed, SearchTerm, Transaction, OrderApproval, Event }

    /**
     * Holds a queued event until the tracker is ready. The item is built when the event happens,
     * so the customer recorded is the one selected at that moment, not at sending time.
     */
    private static class PendingNotice {
        final Kind kind;
        final AnalyticsItem item;

        PendingNotice(Kind kind, AnalyticsItem item) {
            this.kind = kind;
            this.item = item;
        }
    }

    /**
     * Also serves as the lock for trackerReady; both are only read or changed inside synchronized
     * (pending).
     */
    private static final List<PendingNotice> pending = new ArrayList<>();
    /**
     * Starts false and is only ever set to true here, so once it is set, every later post sends
     * directly.
     */
    private static boolean trackerReady;

    /**
     * Called once the tracker has passed its sign-in check: sends what was held until then, and
     * lets later events go straight to the tracker.
     */
    public static void notifyPending(OETApplication application) {
        List<PendingNotice> toSend;
        // Setting the flag and draining the queue in one locked step means no post can add to the
        // queue after this copy is taken and then be left behind.
        synchronized (pending) {
            trackerReady = true;
            toSend = new ArrayList<>(pending);
            pending.clear();
        }
        // Sent outside the lock, in the order they were posted, so tracker calls never hold up
        // threads that are posting.
        for (PendingNotice notice : toSend) {
            send(application, notice.kind, notice.item);
        }
    }

    public static void notifyOrderSubmitted(String orderReleaseId, OrderSubmittal submittal, Context context) {
        // The order's own ship branch is used; for approvals, the caller supplies the branch.
        AnalyticsTransaction transaction = buildTransaction(orderReleaseId, submittal, submittal.getShipBranch(), SOURCE_ORDER);
        post(context, Kind.Transaction, transaction);
    }

    public static void notifyApprovalRequested(String approvalId, OrderSubmittal submittal, String shipBranch, Context context) {
        AnalyticsTransaction transaction = buildTransaction(approvalId, submittal, shipBranch, SOURCE_APPROVAL);
        post(context, Kind.OrderApproval, transaction);
    }

    public static void notifyGroupAdd(String groupName, int itemCount, Context context) {
        AnalyticsEvent event = new AnalyticsEvent("groupAdd", currentCustomer());
        event.addDimension("groupName", groupName);
        event.addDimension("itemCount", itemCount);
        post(context, Kind.Event, event);
    }

    public static void notifyCartCleared(int itemCount, double total, Context context) {
        AnalyticsEvent event = new AnalyticsEvent("cartCleared", currentCustomer());
        event.addDimension("itemCount", itemCount);
        event.addDimension("total", total);
        post(context, Kind.Event, event);
    }

    public static void notifyProductOpened(Product product, String source, Context context) {
        AnalyticsProductViewed viewed = new AnalyticsProductViewed(product.getProductId(),
                product.getDescription(), source, currentCustomer());
        post(context, Kind.ProductViewed, viewed);
    }

    public static void notifySearch(String term, String source, int resultCount, Context context) {
        AnalyticsSearchTerm searchTerm = new AnalyticsSearchTerm(term, source, resultCount, currentCustomer());
        post(context, Kind.SearchTerm, searchTerm);
    }

    /**
     * Falls back to the session's ship-to id with no name when no ship-to customer is selected;
     * the branch is the user's home branch, or null when there is no user.
     */
    private static AnalyticsCustomer currentCustomer() {
        Customer shipTo = UserSessionManager.getSelectedShipTo();
        User user = UserSessionManager.getUser();
        String branch = user != null ? user.getHomeBranch() : null;
        if (shipTo == null) {
            return new AnalyticsCustomer(UserSessionManager.getShipToId(), null, branch);
        }
        return new AnalyticsCustomer(shipTo.getCustomerId(), shipTo.getName(), branch);
    }

    private static AnalyticsTransaction buildTransaction(String transactionId, OrderSubmittal submittal,
                                                         String branch, String source) {
        Address address = submittal.getShippingAddress();
        String city = address != null ? address.getLocality() : null;
        String state = address != null ? address.getRegion() : null;
        // The order total is taken from the submittal as a whole, not summed from the lines added
        // below.
        AnalyticsTransaction transaction = new AnalyticsTransaction(transactionId, currentCustomer(), branch,
                submittal.getOrderTotal(), city, state, null, source);
        List<OrderLine> lines = submittal.getOrderLines();
        if (lines != null) {
            for (OrderLine line : lines) {
                // Comment and subtotal lines carry no product.
                if (line.isOrderCommentLine() || line.isSubtotalLine()) {
                    continue;
                }
                // The submittal carries a unit price only for overridden lines; the extended price
                // is always there.
                double qty = line.getOrderQuantity();
                // The quantity is cast to int, dropping any fraction. For example, with an
                // extended price of 25.00 and a quantity of 4, the unit price is 6.25. At quantity
                // 0 the division is skipped and the line's own unit price is used.
                transaction.addProduct(line.getProductId(), line.getProductDescription(), null,
                        (int) qty, qty != 0 ? line.getExtendedPrice() / qty : line.getUnitPrice());
            }
        }
        return transaction;
    }

    private static void post(Context context, Kind kind, AnalyticsItem item) {
        // With no context, the event is dropped and is neither queued nor sent.
        if (context == null) {
            return;
        }
        // The application context is used so a sent event keeps no reference to an activity;
        // queued events are later sent with the application passed to notifyPending.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (pending) {
            if (!trackerReady) {
                pending.add(new PendingNotice(kind, item));
                return;
            }
        }
        send(appContext, kind, item);
    }

    private static void send(Context context, Kind kind, AnalyticsItem item) {
        // The casts rely on the Kind and item pairing made by the notify methods; a mismatched
        // pair would throw ClassCastException.
        switch (kind) {
            case ProductViewed:
                SignInHelper.trackProductViewed(context, (AnalyticsProductViewed) item);
                break;
            case SearchTerm:
                SignInHelper.trackSearchTerm(context, (AnalyticsSearchTerm) item);
                break;
            case Transaction:
                SignInHelper.trackTransaction(context, (AnalyticsTransaction) item);
                break;
            case OrderApproval:
                SignInHelper.trackOrderApproval(context, (AnalyticsTransaction) item);
                break;
            case Event:
                SignInHelper.trackEvent(context, (AnalyticsEvent) item);
                break;
        }
    }
}
