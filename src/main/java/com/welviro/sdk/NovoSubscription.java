/*
 * Checks subscriptions and licenses against the platform. checkSubscriptionExists asynchronously
 * GETs /subscriptions for an app and reports whether the JSON array that comes back is non-empty.
 * Two factories return NovoTask objects for background work: a license check that POSTs the user
 * id, stored installation id and device model to /subscriptions/{appId}/checkSeat, and a
 * subscriber lookup that GETs /subscribers by domain name and yields the first match. Both tasks
 * run their calls synchronously inside computeInBackground and report failures through setError
 * instead of throwing.
 */
package com.welviro.sdk;

import android.content.Context;

import com.welviro.sdk.model.Subscriber;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.rest.RestResultType;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.DebugUtils;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.NetworkUtils;

import java.util.List;

import org.codehaus.jackson.JsonNode;

public class NovoSubscription {

    public static class SubscriptionException extends Exception {
        public SubscriptionException(String msg, LicenseError error, Throwable cause) {
            super(msg, cause);
        }
    }

    @JsonModel
    public static class UserLicCheck {
        public String installationId;
        public String model;
        public String userId;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static NovoTask createLicenseCheckTask(NovoUser subscribedUser, String appId) {
        return new LicenseCheckTask(subscribedUser, appId);
    }

    public static NovoTask createSubscriberTask(String subscriberDomain) {
        return new SubscriberLookupTask(subscriberDomain);
    }

    /**
     * Reports true only for a successful, non-empty JSON array. Any error, a null body or a
     * non-array body reports false together with the error, which is null in the non-array case.
     * For example, [] gives false with no error, and [{...}] gives true.
     */
    public static void checkSubscriptionExists(Context context, String appId, final Completion<Boolean, Exception> completion) {
        PlatformCall.executeAsync(context, new ObjectRequest(ObjectRequest.HttpMethod.GET, "/subscriptions", RestResultType.rawJsonMapping()).addQueryParam("appId", appId), new Completion<JsonNode, Exception>() {
            @Override
            public void onComplete(JsonNode params, Exception error) {
                if (error == null && params != null && params.isArray()) {
                    completion.onComplete(Boolean.valueOf(params.size() > 0), null);
                } else {
                    completion.onComplete(false, error);
                }
            }
        });
    }

    private static class LicenseCheckTask extends NovoAsyncTask<Boolean> {
        private final String appId;
        private final NovoUser user;

        private LicenseCheckTask(NovoUser subscribedUser, String appId) {
            this.user = subscribedUser;
            this.appId = appId;
        }

        @Override
        protected Boolean computeInBackground(Context context) throws Exception {
            if (DebugUtils.isSimulator() || this.user.isReservedUser()) {
                return Boolean.TRUE;
            }
            UserLicCheck userLicCheck = new UserLicCheck();
            userLicCheck.userId = this.user.getUserId();
            // Null when no installation id has been stored for this app; it is sent as is.
            userLicCheck.installationId = NovoInstallation.getStoredInstallationId(this.appId);
            userLicCheck.model = NovoInstallation.getDeviceModel();
            Exception error = new PlatformCall(ObjectRequest.POST("/subscriptions", Void.class).appendPathComponent(this.appId).appendPathComponent("checkSeat").setRequestObject(userLicCheck)).execute(context).error;
            if (error == null) {
                return Boolean.TRUE;
            }
            setError(error);
            return Boolean.FALSE;
        }
    }

    private static class SubscriberLookupTask extends NovoAsyncTask<Subscriber> {
        private final String domainName;

        private SubscriberLookupTask(String domainName) {
            this.domainName = domainName;
        }

        @Override
        protected Subscriber computeInBackground(final Context context) throws Exception {
            Subscriber subscriber = null;
            NovoRestCall.Response response = new PlatformCall(new ObjectRequest(ObjectRequest.HttpMethod.GET, "/subscribers", RestResultType.arrayMapping(Subscriber.class)).addQueryParam("domainName", this.domainName)).execute(context);
            Exception error = response.error;
            if (error == null) {
                List<Subscriber> subscribers = (List<Subscriber>) response.result;
                if (CollectionUtils.isEmpty(subscribers)) {
                    setError(new SubscriptionException(context.getResources().getString(R.string.error_no_subscription), LicenseError.NoSubscription, null));
                } else {
                    subscriber = subscribers.get(0);
                }
            } else {
                setError(error);
            }
            return subscriber;
        }
    }
}
