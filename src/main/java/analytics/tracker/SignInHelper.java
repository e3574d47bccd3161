/*
 * Sends analytics records to a remote platform as fire-and-forget POST requests. start must run
 * first: it checks that a current user exists, then runs a subscription check whose result
 * TrackerStartCallback stores in the shared initialized flag. Each track method gates on
 * isTrackingEnabled, fills the record with app id, user and device through populateItem, and hands
 * it with an endpoint path to postEvent, which sends it asynchronously using the shared platform
 * key and no completion handler.
 */
package analytics.tracker;

import android.content.Context;

import com.welviro.sdk.NovoSession;
import com.welviro.sdk.NovoSubscription;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.analytics.AnalyticsApproval;
import com.welviro.sdk.analytics.AnalyticsDevice;
import com.welviro.sdk.analytics.AnalyticsEvent;
import com.welviro.sdk.analytics.AnalyticsItem;
import com.welviro.sdk.analytics.AnalyticsProductViewed;
import com.welviro.sdk.analytics.AnalyticsSearchTerm;
import com.welviro.sdk.analytics.AnalyticsTransaction;
import com.welviro.sdk.analytics.AnalyticsUser;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class makes calls to the analytics endpoints.
 * These methods do nothing until the tracker has been started, or if no user is logged in,
 * the current user is anonymous or reserved, or there is no current session.
 */
public class SignInHelper {

    /**
     * Credentials attached to every request made by postEvent.
     */
    private static final PlatformCall.PlatformKey platformKey = new PlatformCall.PlatformKey("YOUR_PLATFORM_APP_ID", "YOUR_PLATFORM_SECRET");

    /**
     * Written only by TrackerStartCallback, so it stays false until a start attempt reports
     * success; a later start whose subscription check reports false sets it back to false.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * The checks run in a fixed order: login is confirmed before the current user is read and
     * dereferenced, and the session check comes last, so callers that pass this gate have a
     * session for populateItem.
     */
    private static boolean isTrackingEnabled() {
        if(!initialized.get()) {
            return false;
        }
        if(!NovoUser.isLoggedIn()) {
            return false;
        }

        NovoUser user = NovoUser.getCurrentUser();
        if(user.isAnonymousUser() || user.isReservedUser()) {
            return false;
        }

        return NovoSession.getInstance() != null;
    }

    /**
     * Requires a non-null session, which every caller ensures by passing isTrackingEnabled first;
     * the app id is read once and shared by the item and its device record.
     */
    private static void populateItem(Context context, AnalyticsItem item) {
        String appId = NovoSession.getInstance().getAppId();
        item.setAppId(appId);
        item.setUser(AnalyticsUser.currentUser());
        item.setDevice(AnalyticsDevice.currentDevice(context, appId));
    }


    /**
     * With no current user the callback is invoked directly with false and an
     * IllegalArgumentException, and the initialized flag is left unchanged, so callback must not
     * be null on this path; otherwise the result arrives later through TrackerStartCallback.
     */
    public static void start(Context context, Completion<Boolean, Exception> callback) {
        if(NovoUser.getCurrentUser() == null){
            callback.onComplete(false, new IllegalArgumentException("Event Tracker can not be started until the user is logged in"));
        } else {
            NovoSubscription.checkSubscriptionExists(context, "com.welviro.engage", new TrackerStartCallback(callback));
        }
    }

    public static void trackProductViewed(Context context, AnalyticsProductViewed productViewed) {
        if(!isTrackingEnabled())return;
        populateItem(context, productViewed);
        postEvent(context, ObjectRequest.HttpMethod.POST, "productViews", productViewed);
    }

    public static void trackSearchTerm(Context context, AnalyticsSearchTerm searchTerm) {
        if(!isTrackingEnabled())return;
        populateItem(context, searchTerm);
        postEvent(context, ObjectRequest.HttpMethod.POST, "searchTerms", searchTerm);
    }

    public static void trackTransaction(Context context, AnalyticsTransaction transaction) {
        if(!isTrackingEnabled())return;
        populateItem(context, transaction);
        postEvent(context, ObjectRequest.HttpMethod.POST, "transactions", transaction);
    }

    public static void trackOrderApproval(Context context, AnalyticsTransaction transaction) {
        if(!isTrackingEnabled())return;
        populateItem(context, transaction);
        // The approval reuses the transaction id as its own id and always starts as pending; only
        // the nested transaction is populated, not the approval wrapper itself.
        AnalyticsApproval orderApproval = new AnalyticsApproval();
        orderApproval.setApprovalId(transaction.getTransactionId());
        orderApproval.setTransaction(transaction);
        orderApproval.setStatus("pending");
        postEvent(context, ObjectRequest.HttpMethod.POST, "orderapprovals", orderApproval);
    }

    public static void trackAppOpened(Context context, String campaignId) {
        // A null or empty campaign id returns before the tracking checks; no record is populated
        // and the request has no body. For campaign id abc the path becomes
        // campaigns/abc/appOpened.
        if(StringUtils.isNullOrEmpty(campaignId)) {
            return;
        }
        if(!isTrackingEnabled())return;
        postEvent(context, ObjectRequest.HttpMethod.POST, String.format("campaigns/%s/appOpened", campaignId), null);
    }

    public static void trackEvent(Context context, AnalyticsEvent event) {
        if(!isTrackingEnabled())return;
        populateItem(context, event);
        postEvent(context, ObjectRequest.HttpMethod.POST, "events", event);
    }

    private static void postEvent(Context context, ObjectRequest.HttpMethod httpMethod, String path, Object eventObject) {
        // The Void response type and null completion mean this class ignores both the response and
        // any failure.
        ObjectRequest<Void> postRequest = new ObjectRequest<Void>(httpMethod, path, Void.class);
        postRequest.setRequestObject(eventObject);
        PlatformCall.executeAsync(context, postRequest, platformKey, null);
    }

    private static class TrackerStartCallback implements Completion<Boolean, Exception> {

        private final Completion<Boolean, Exception> delegate;

        public TrackerStartCallback(Completion<Boolean, Exception> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onComplete(Boolean result, Exception error) {
            // The flag is stored before the delegate is notified, so tracking calls made from
            // inside the delegate already see the new state; the delegate itself may be null.
            initialized.set(result);
            if(delegate != null) {
                delegate.onComplete(result, error);
            }
        }
    }


}
